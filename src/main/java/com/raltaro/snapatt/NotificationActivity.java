/*
 * Shows the tapped notification's HTML message in a transparent, title-less window. The message
 * arrives as the "title" extra set by GcmIntentService.
 */
package com.raltaro.snapatt;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class NotificationActivity extends Activity {

	TextView title;
	Bundle bundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notif);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		title = (TextView)findViewById(R.id.title);
		
		bundle = getIntent().getExtras();
		String message = bundle.getString("title");
		title.setText(Html.fromHtml(message));  
	}
	
	/**
	 * Takes a View so a layout onClick can call it; it only closes the activity.
	 */
	public void Submit(View v)
	{
		finish();
	}
	
	

}
