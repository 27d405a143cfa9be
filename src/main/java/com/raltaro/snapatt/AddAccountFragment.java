/*
 * Shows a form for adding an account and sends it to the backend's insert_users.php once the name
 * and account are not blank, then reports the outcome in an alert. onCreateView binds the fields
 * and wires the send button. The button checks the form and starts a fresh AddAccount task. That
 * task reads the fields in onPreExecute, makes the request in doInBackground and picks the alert
 * in onPostExecute.
 */
package com.raltaro.snapatt;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.raltaro.snapatt.classes.Alert;
import com.raltaro.snapatt.classes.Globals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a user add their own Snapchat account to the directory.
 */
public class AddAccountFragment extends Fragment {
	/**
	 * Bound in onCreateView and read by the button and by AddAccount, so they are null until the
	 * view exists.
	 */
	EditText edt_name, edt_account, edt_about;
	RadioButton rb_male;
	Spinner spn_country;

	public AddAccountFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_add_account, container, false);
		edt_name = (EditText) rootView.findViewById(R.id.edt_name);
		edt_account = (EditText) rootView.findViewById(R.id.edt_account);
		edt_about = (EditText) rootView.findViewById(R.id.edt_about);
		rb_male = (RadioButton) rootView.findViewById(R.id.rb_male);
		spn_country = (Spinner) rootView.findViewById(R.id.spn_country);
		rootView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A value that trims to empty, such as a single space, counts as missing; the
				// about text may be empty.
				if (edt_name.getText().toString().trim().isEmpty()
						|| edt_account.getText().toString().trim().isEmpty()) {
					Alert.ShowAlert(getActivity(), "يرجى إدخال الاسم وحساب سناب شات");
				} else {
					// Each click builds a new task because an AsyncTask instance can be executed
					// only once.
					new AddAccount().execute();
				}
			}
		});
		return rootView;
	}

	/**
	 * Carries the request params and the backend's success value across its three steps. result
	 * stays null when no JSON answer came back or it had no success key.
	 */
	class AddAccount extends AsyncTask<String, String, String> {

		JSONParser jsonParser = new JSONParser();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The form is read here, on the UI thread. Gender "1" is male, as the list reads it.
			params.add(new BasicNameValuePair("user_name", edt_name.getText().toString()));
			params.add(new BasicNameValuePair("user_account", edt_account.getText().toString()));
			params.add(new BasicNameValuePair("user_about", edt_about.getText().toString()));
			params.add(new BasicNameValuePair("user_gender", rb_male.isChecked() ? "1" : "2"));
			// The country is sent as the spinner's position, so position 7 sends user_country=7;
			// the order of the spinner's items fixes what each number means.
			params.add(new BasicNameValuePair("user_country",
					String.valueOf(spn_country.getSelectedItemPosition())));
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				// The params become the URL's query string, whatever the method, because
				// JSONParserurl builds them into the address.
				JSONObject json = jsonParser.makeHttpRequest(Globals.APIS_URL + "insert_users.php",
						"GET", params);
				if (json != null) {
					result = json.getString("success");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The return value goes unused; onPostExecute reads the result field instead.
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			try {
				// No answer, unparsable JSON or a missing success key all leave result null, and
				// null or 0 shows the error alert; any other integer shows the confirmation.
				if (result == null || Integer.parseInt(result) == 0) {
					Alert.ShowAlert(getActivity(), "خطأ !\nيرجى إعادة المحاولة");
				} else {
					Alert.ShowAlert(getActivity(), "تمت إضافة حسابك بنجاح");
				}
			} catch (Exception e) {
			}
		}
	}
}
