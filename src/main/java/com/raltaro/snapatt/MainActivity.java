/*
 * Hosts a navigation drawer activity whose main screen lists accounts fetched from a web API and
 * lets the user open an account's add page on Snapchat, with banner and interstitial ads. Drawer
 * taps and action bar items both go through selectItem, which swaps the content fragment and
 * records a tag in Globals.CURRENT_FRAGMENT that onPrepareOptionsMenu reads to choose between the
 * home and refresh actions. MainFragment chains three background tasks: the account count, then
 * special accounts laid out two per table row, then pages of normal accounts appended as the user
 * scrolls to the bottom. Account buttons confirm in a dialog, store the account in
 * Globals.CURRENT_ACCOUNT and call openAd, which shows the static interstitial that MainFragment
 * creates.
 */
package com.raltaro.snapatt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltaro.snapatt.classes.Alert;
import com.raltaro.snapatt.classes.Globals;
import com.raltaro.snapatt.classes.ScrollViewExt;
import com.raltaro.snapatt.classes.ScrollViewListener;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the drawer, the action bar toggle and the content frame into which selectItem places
 * fragments.
 */
public class MainActivity extends Activity {
	 private DrawerLayout mDrawerLayout;
	    private ListView mDrawerList;
	    private ActionBarDrawerToggle mDrawerToggle;
	    /**
	     * Title shown while the drawer is open; set once from the activity label in onCreate.
	     */
	    private CharSequence mDrawerTitle;
	    /**
	     * Title of the current screen, kept in step by setTitle and restored when the drawer
	     * closes.
	     */
	    private CharSequence mTitle;
	    /**
	     * Drawer entries from the string array; an entry's index is the position passed to
	     * selectItem.
	     */
	    private String[] mScreenTitles;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_main);


	        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_background));
	        // A transparent drawable hides the app icon while the home button area stays usable
	        // for the drawer toggle.
	        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

	        // Looks up the platform's own action bar title view id by name at runtime, because it
	        // is not in the app's R class; a width of 900 pixels with centre gravity centres the
	        // text across the bar.
	        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
	        TextView titleView = (TextView) findViewById(titleId);
	        titleView.setWidth(900);
	        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
	        titleView.setTextColor(Color.parseColor("#f3f1f6"));
	       
	        // Both titles start as the activity label; mTitle then changes with each selectItem
	        // through setTitle.
	        mTitle = mDrawerTitle = getTitle();
	        mScreenTitles = getResources().getStringArray(R.array.planets_array);
	        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	        mDrawerList = (ListView) findViewById(R.id.left_drawer);

	        // set a custom shadow that overlays the main content when the drawer opens
	        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
	        // set up the drawer's list view with items and click listener

	        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
	                R.layout.drawer_list_item, mScreenTitles));
	        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

	        // enable ActionBar app icon to behave as action to toggle nav drawer
	        getActionBar().setDisplayHomeAsUpEnabled(true);
	        getActionBar().setHomeButtonEnabled(true);

	        // ActionBarDrawerToggle ties together the the proper interactions
	        // between the sliding drawer and the action bar app icon
	        mDrawerToggle = new ActionBarDrawerToggle(
	                this,                  /* host Activity */
	                mDrawerLayout,         /* DrawerLayout object */
	                R.drawable.hom_ic,  /* nav drawer image to replace 'Up' caret */
	                R.string.drawer_open,  /* "open drawer" description for accessibility */
	                R.string.drawer_close  /* "close drawer" description for accessibility */
	                ) {
	            // Restores the current screen's title and rebuilds the menu so
	            // onPrepareOptionsMenu runs again.
	            public void onDrawerClosed(View view) {
	                getActionBar().setTitle(mTitle);
	                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	            }

	            // Shows the drawer title while the drawer is open.
	            public void onDrawerOpened(View drawerView) {
	                getActionBar().setTitle(mDrawerTitle);
	                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	            }
	        };
	        // Registering the toggle as listener lets it animate the home icon and receive the
	        // open and close callbacks above.
	        mDrawerLayout.setDrawerListener(mDrawerToggle);

	        // Only on first creation; after a restart the fragment manager restores the previous
	        // content fragment, and replacing it here would throw it away.
	        if (savedInstanceState == null) {
	            selectItem(0);
	        }
	    }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);

	 



	        return super.onCreateOptionsMenu(menu);
	    }
	    /**
	     * Runs after each invalidateOptionsMenu; the menu is cleared before inflating so the items
	     * from onCreateOptionsMenu are not added a second time.
	     */
	    public boolean onPrepareOptionsMenu(Menu menu) {
	        mDrawerLayout.isDrawerOpen(mDrawerList);
	        menu.clear();
	          getMenuInflater().inflate(R.menu.main, menu);
		        MenuItem ac_home=menu.findItem(R.id.ac_home);
		        MenuItem ac_refresh=menu.findItem(R.id.ac_refresh);
		        // the home action is only offered away from the main list
		        if(Globals.CURRENT_FRAGMENT.equals("fragment"))
		        {
		        	ac_home.setVisible(false);
		        	ac_refresh.setVisible(true);
		        }
		        else{
		        	ac_home.setVisible(true);
		        	ac_refresh.setVisible(false);	
		        }
	     

	       
	        return super.onPrepareOptionsMenu(menu);
	    }
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle action buttons
	        if (mDrawerToggle.onOptionsItemSelected(item)) {
	          return true;
	        }
	        // Only items the drawer toggle did not take reach this switch.
	        switch(item.getItemId()) {
	        // Home reloads the main list, and invalidating the menu swaps home back out for
	        // refresh, since selectItem(0) sets the tag to "fragment".
	        case R.id.ac_home:
	        	selectItem(0);
		        invalidateOptionsMenu();
	        	return true;
	        // Refresh builds a new MainFragment, whose fresh fields restart paging at min 0 and
	        // refetch the count.
	        case R.id.ac_refresh:
	        	selectItem(0);
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    	}

	    
	        
	    }

	    /**
	     * Routes a drawer row tap to selectItem with the row index.
	     */
	    private class DrawerItemClickListener implements ListView.OnItemClickListener {
	        @Override
	        public void onItemClick(AdapterView parent, View view, int position, long id) {
	            selectItem(position);
	        }
	    }

	    /**
	     * Each case replaces the content frame with a new fragment, checks the matching drawer
	     * row, sets the title from mScreenTitles, closes the drawer and records a tag in
	     * Globals.CURRENT_FRAGMENT; positions outside 0 to 2 fall to default and change nothing.
	     */
	    private void selectItem(int position) {

	    	switch(position)
	    	{
	    	case 0:
		        // update the main content by replacing fragments
		    	 Fragment fragment = new MainFragment();

		        FragmentManager fragmentManager = getFragmentManager();
		        fragmentManager.beginTransaction()
		                       .replace(R.id.content_frame, fragment)
		                       .commit();

		        // update selected item and title, then close the drawer
		        mDrawerList.setItemChecked(position, true);
		        // mScreenTitles needs at least three entries to cover positions 0 to 2.
		        setTitle(mScreenTitles[position]);
		        mDrawerLayout.closeDrawer(mDrawerList);
		        // onPrepareOptionsMenu compares against this exact string to decide that the main
		        // list is showing.
		        Globals.CURRENT_FRAGMENT="fragment";
	    		break;
	    	case 1:
		        // update the main content by replacing fragments
		    	 Fragment fragment1 = new AddAccountFragment();

		        FragmentManager fragmentManager1 = getFragmentManager();
		        fragmentManager1.beginTransaction()
		                       .replace(R.id.content_frame, fragment1)
		                       .commit();

		        // update selected item and title, then close the drawer
		        mDrawerList.setItemChecked(position, true);
		        setTitle(mScreenTitles[position]);
		        mDrawerLayout.closeDrawer(mDrawerList);
		        Globals.CURRENT_FRAGMENT="fragment1";
	    		break;
	    	case 2:
		        // update the main content by replacing fragments
		    	 Fragment fragment2 = new SpecialAccountFragment();

		        FragmentManager fragmentManager2 = getFragmentManager();
		        fragmentManager2.beginTransaction()
		                       .replace(R.id.content_frame, fragment2)
		                       .commit();

		        // update selected item and title, then close the drawer
		        mDrawerList.setItemChecked(position, true);
		        setTitle(mScreenTitles[position]);
		        mDrawerLayout.closeDrawer(mDrawerList);
		        Globals.CURRENT_FRAGMENT="fragment2";
	    		break;
	    	default : break;
	    	
	    				
	  
	    	}
	        
	    }

	    /**
	     * Overridden so mTitle always matches the bar title, letting onDrawerClosed restore it.
	     */
	    @Override
	    public void setTitle(CharSequence title) {
	        mTitle = title;
	        getActionBar().setTitle(mTitle);
	    }

	    /**
	     * When using the ActionBarDrawerToggle, you must call it during
	     * onPostCreate() and onConfigurationChanged()...
	     */

	    @Override
	    protected void onPostCreate(Bundle savedInstanceState) {
	        super.onPostCreate(savedInstanceState);
	        // Sync the toggle state after onRestoreInstanceState has occurred.
	        mDrawerToggle.syncState();
	    }

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        // Pass any configuration change to the drawer toggls
	        mDrawerToggle.onConfigurationChanged(newConfig);
	    }
	    /**
	     * Shared between MainFragment, which creates and loads it in onCreateView, and openAd,
	     * which shows it; each new MainFragment view replaces it, and it stays null until the
	     * first such view is created.
	     */
	    public static InterstitialAd interstitial;
	    public static boolean stat=true;
	    /**
	     * Main screen: shows the registered account count, a two-column table of special accounts
	     * and a list of normal accounts that grows page by page on scroll.
	     */
	    public static class MainFragment extends Fragment implements ScrollViewListener {
	    	
	        /**
	         * Status line under the normal list, set while more pages are expected and cleared
	         * when a short page arrives.
	         */
	        TextView getmore;
	    	/**
	    	 * True while a GetNormalAccounts request is in flight, so scroll events do not start a
	    	 * second request for the same page.
	    	 */
	    	boolean isloading=false;
	    	   /**
	    	    * min is the offset sent with the next normal-accounts request and grows by
	    	    * Globals.accountscount after each full page.
	    	    */
	    	   int min=0,counter=1;
	    	   LinearLayout ll;
	    	   TableLayout ll1;
	    	   View rootView;
	    	   TextView users_count;
	    	   Dialog dialog;
	    	   ScrollViewExt scroll;
	    	   /**
	    	    * Becomes false once a page comes back short, which stops further loads from
	    	    * scrolling.
	    	    */
	    	   Boolean getMoreAccounts=true;
	        public MainFragment() {
	          
	            
	            
	        }
	   
	        /**
	         * Builds the banner ad, creates the shared interstitial and starts the request chain
	         * with GetUsersCount; the later tasks fill views found through rootView, so rootView
	         * is assigned before the chain starts.
	         */
	        @Override
	        public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                Bundle savedInstanceState) {

				    rootView = inflater.inflate(R.layout.fragment_main, container, false);
				    
				    scroll=((ScrollViewExt) rootView.findViewById(R.id.scrollView1));
				    scroll.setScrollViewListener(this);
				   getmore=((TextView)rootView.findViewById(R.id.getmore));
				    
				    users_count=((TextView)rootView.findViewById(R.id.users_count));
				    View adContainer =  rootView.findViewById(R.id.adMobView);
		       	    AdView mAdView = new AdView(getActivity());
		       	    mAdView.setAdSize(AdSize.SMART_BANNER);
		       	    mAdView.setAdUnitId(Globals.BANNER);
				    ((ViewGroup)adContainer).addView(mAdView);
					AdRequest adRequest = new AdRequest.Builder().build();
					   mAdView.loadAd(adRequest);
					   interstitial = new InterstitialAd(getActivity());
					   interstitial.setAdUnitId(Globals.INTERSTITIAL);
					   // onAdClosed opens the account held in Globals.CURRENT_ACCOUNT at closing
					   // time, then loads a new ad so the next openAd call has one ready.
					   interstitial.setAdListener(new AdListener() {
						    @Override
						    public void onAdClosed() {
						    	String url = "https://snapchat.com/add/"+Globals.CURRENT_ACCOUNT;
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								getActivity().startActivity(i);
						    	interstitial.loadAd(adRequest);
						    }
						});
					  interstitial.loadAd(adRequest);
					  
					   new GetUsersCount().execute();
						return rootView;
						
					}


			@Override
			public void onScrollChanged(ScrollViewExt scrollView, int x, int y,
					int oldx, int oldy) {
				   
	            // diff is the gap between the visible bottom and the bottom of the last child; for
	            // example a child bottom of 2400, a height of 800 and scrollY 1600 give 0, the
	            // bottom. Only an exact zero starts a load, and both flags must allow it.
	            View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
	            int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
	            // load the next page once the bottom of the list is reached
	           if(diff==0 && getMoreAccounts && !isloading)
	           {
	        	   new GetNormalAccounts().execute();
	           }
				
			}
	        /**
	         * Lays out Globals.USERS_LIST two cards per TableRow from separate left and right
	         * layouts. Rows are Math.round(count/2) on a float, so 5 accounts give round(2.5) = 3
	         * rows; the sixth lookup at index 5 throws inside the try, that card is not added, and
	         * the last row holds one card. Any other failure in a card likewise drops only that
	         * card.
	         */
	        public void FillSpecialAccountsList() {

	        	 ll1 = (TableLayout) rootView.findViewById(R.id.linearLayout1);
	        	 float count=Globals.USERS_LIST.size();
	        	 for(int i=0; i<(Math.round(count/2)); i++) {
	        	        /* Create a new row to be added. */
	        	        TableRow.LayoutParams params = new TableRow.LayoutParams(
	                            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
	        	        TableRow row = new TableRow(getActivity());
	        	        row.setLayoutParams(params);
	        	        /* Two accounts per row. */
	        	        for (int ii=0; ii<2; ii++) {
	        	        // Index of this row's left card; ii adds 0 or 1.
	        	        int rowStart=i*2;
	        	            View child;
	        	           
	        	            try{
	        	            if(ii==0){
	    	            		child = LayoutInflater.from(getActivity()).inflate(R.layout.special_accountl, null);
	    	            		}
	    	            		else{
	    	            			child = LayoutInflater.from(getActivity()).inflate(R.layout.special_accountr, null);
	    	            		
	    	            		}
	            		
	    	            
	    	            		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
	    	            		int width = display.getWidth();
	    	            		// Each of the two cells gets half the display width, e.g. 1080
	    	            		// pixels gives 540 per card.
	    	            		TableRow.LayoutParams paramsa = new TableRow.LayoutParams(width/2,ViewGroup.LayoutParams.WRAP_CONTENT);
	        	            
	        	            	
	    	            	child.setLayoutParams(paramsa);
	    	            	
	        		                   	TextView txt_name=((TextView) child.findViewById(R.id.txt_name));
	        		                   	TextView txt_account=((TextView) child.findViewById(R.id.txt_account));
	        		                   	TextView txt_about=((TextView) child.findViewById(R.id.txt_about));
	        		                   	ImageView img_account=((ImageView) child.findViewById(R.id.img_account));
	        		                   	ImageView img_flag=((ImageView) child.findViewById(R.id.img_flag));
	        		                   	
	                              
	    	            	    txt_about.setText(Globals.USERS_LIST.get(rowStart+ii).getUser_about());
	    	            	    txt_account.setText(Globals.USERS_LIST.get(rowStart+ii).getUser_account());
	    	            	    txt_name.setText(Globals.USERS_LIST.get(rowStart+ii).getUser_name());	
	        		                    Button button1 = (Button) child.findViewById(R.id.button1);
	        		                   
	        		                    // Captured as final so the click listener keeps this
	        		                    // card's account after the loop moves on.
	        		                    final String account=Globals.USERS_LIST.get(rowStart+ii).getUser_account();
	        		                    Globals.USERS_LIST.get(rowStart+ii).getUser_id();
	        		                	button1.setOnClickListener(new View.OnClickListener()
	        		                	{
	        		                		@Override
		        			                public void onClick(View arg0) {
	        		                			 // Only the positive button stores the account and
	        		                			 // calls openAd; the negative one just closes the
	        		                			 // dialog.
	        		                			 new AlertDialog.Builder(getActivity())
	        		                	            .setMessage("هل تود الانتقال لتطبيق سناب شات لإضافة المستخدم ؟ ")
	        		                	            .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
	        		                	                public void onClick(DialogInterface dialog, int which) {
	        		                	                	
	        		                	                	   Globals.CURRENT_ACCOUNT=account;
	        		                	                	   MainActivity.openAd(getActivity());
	        		                	                	
	        		                	                }
	        		                	            })
	        		                	             .setNegativeButton("لا", new DialogInterface.OnClickListener() {
	        		                	                 public void onClick(DialogInterface dialog, int which) {
	        		                	                	 
	        		                	                 }
	        		                	             })
	        		                	             .show();
	        		                	
	        		                	
	        		                	}
	        		                	}
	        		                	
	        		                	);
        		                   	
	        		                    
        		                   	
        		                   	
        		                   	// The profile photo is fetched from the API's img folder by
        		                   	// user id with a .jpg suffix; fit scales it to the view.
        		                   	Picasso.with(getActivity())
        		     			       .load(Globals.APIS_URL+"img/"+Globals.USERS_LIST.get(rowStart+ii).getUser_id()+".jpg")
        		     			       .fit()
        		     			       .into(img_account);	 
        		                   	
        		                   	
        		                   	// The country field is parsed as an int and mapped to a
        		                   	// bundled flag drawable by FillFlag.
        		                   	Picasso.with(getActivity())
        		     			       .load(FillFlag(Integer.parseInt(Globals.USERS_LIST.get(rowStart+ii).getUser_country())))
        		     			       .into(img_flag);	 
        		                   	
        		                    row.addView(child);
        		               
	        	            }catch(Exception e){}
	        	          
	        	        }
	        	        // Rows are appended, so another call adds rows after the existing ones.
	        	        ll1.addView(row);
	        	 }
	        } 
	        /**
	         * Codes 0 to 3 and 5 to 20 map to the flag drawable of the same number; every other
	         * value, including 4, negative codes and 21, keeps the default f4.
	         */
	        public int FillFlag(int flag)
	        {
	        		int id=R.drawable.f4;
					switch(flag)
							{
							case 0 :
								id=R.drawable.f0;
							break;
							case 1 :
								id=R.drawable.f1;
							break;
							case 2 :
								id=R.drawable.f2;
							break;
							case 3 :
								id=R.drawable.f3;
							break;
							case 5 :
								id=R.drawable.f5;
							break;
							case 6 :
									id=R.drawable.f6;
							break;
							case 7 :
										id=R.drawable.f7;
							break;
							case 8 :
										id=R.drawable.f8;
							break;
							case 9 :
										id=R.drawable.f9;
							break;
							case 10 :
										id=R.drawable.f10;
							break;
							case 11 :
										id=R.drawable.f11;
							break;
							case 12 :
										id=R.drawable.f12;
							break;
							case 13 :
										id=R.drawable.f13;
							break;
							case 14 :
										id=R.drawable.f14;
							break;
							case 15 :
										id=R.drawable.f15;
							break;
							case 16 :
										id=R.drawable.f16;
							break;
							case 17 :
										id=R.drawable.f17;
							break;
							case 18 :
										id=R.drawable.f18;
							break;
							case 19 :
										id=R.drawable.f19;
							break;
							case 20 :
										id=R.drawable.f20;
							break;
							}
						return id;
	        }
	        /**
	         * Appends one card per entry of Globals.NUSERS_LIST to the vertical layout, so each
	         * loaded page lands below the earlier ones; the counter image is hidden on these cards
	         * and isloading is cleared at the end.
	         */
	        public void FillNormalAccountsList() {

	        	 ll = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
	        	 for(int i=0; i<Globals.NUSERS_LIST.size(); i++) {
	       
	                   	View child = LayoutInflater.from(getActivity()).inflate(R.layout.special_account, null);
	                   	TextView txt_name=((TextView) child.findViewById(R.id.txt_name));
	                   	TextView txt_account=((TextView) child.findViewById(R.id.txt_account));
	                   	TextView txt_about=((TextView) child.findViewById(R.id.txt_about));
	                   	ImageView img_account=((ImageView) child.findViewById(R.id.img_account));
	                   	ImageView img_flag=((ImageView) child.findViewById(R.id.img_flag));
	                   	ImageView img_counter=((ImageView) child.findViewById(R.id.img_counter));
	                   	img_counter.setVisibility(View.GONE);
	              
	                   	txt_about.setText(Globals.NUSERS_LIST.get(i).getUser_about());
	                   	txt_account.setText(Globals.NUSERS_LIST.get(i).getUser_account());
	                   	txt_name.setText(Globals.NUSERS_LIST.get(i).getUser_name());	
	                    Button button1 = (Button) child.findViewById(R.id.button1);
	                   
	                    final String account=Globals.NUSERS_LIST.get(i).getUser_account();
	                	button1.setOnClickListener(new View.OnClickListener()
	                	{
	                		@Override
		                public void onClick(View arg0) {
	                			 new AlertDialog.Builder(getActivity())
	                	            .setMessage("هل تود الانتقال لتطبيق سناب شات لإضافة المستخدم ؟ ")
	                	            .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
	                	                public void onClick(DialogInterface dialog, int which) {
	                	                	
	                	                	   Globals.CURRENT_ACCOUNT=account;
	                	                	   MainActivity.openAd(getActivity());
	                	                	
	                	                }
	                	            })
	                	             .setNegativeButton("لا", new DialogInterface.OnClickListener() {
	                	                 public void onClick(DialogInterface dialog, int which) {
	                	                	 
	                	                 }
	                	             })
	                	             .show();
	                	
	                	
	                	}
	                	}
	                	
	                	);
	                   	Random rnd = new Random();
	                   	img_account.setBackgroundColor(Color.rgb(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));	
	                   // Gender "1" picks the male background and any other value the female one;
	                   // the photo loaded below is set as the image and draws over this
	                   // background.
	                   if(Globals.NUSERS_LIST.get(i).getUser_gender().equals("1"))
		                {
	                	
		                	img_account.setBackgroundResource(R.drawable.male);	         	
	                   }
	                   else{
		                    img_account.setBackgroundResource(R.drawable.female);
		                }
	                   	
	                    
	                  
	                   	
	                   	
	                   	Picasso.with(getActivity())
						       .load(FillFlag(Integer.parseInt(Globals.NUSERS_LIST.get(i).getUser_country())))
						       .into(img_flag);	 
	                   	// A failed photo load is caught so the card is still added to the list.
	                   	try{
	                   	Picasso.with(getActivity())
						       .load(Globals.APIS_URL+"img/"+Globals.NUSERS_LIST.get(i).getUser_id()+".jpg")
						       .fit()
						       .into(img_account);	
			             
	                   	} catch (Exception e) {
	    	            	}
	                    ll.addView(child);
	        	   }
	        	 isloading=false;
	        } 
	        
	        
	        /**
	         * Shows a full-screen translucent dialog that covers the fragment and blocks touches
	         * while the count and special accounts load; failures, such as a detached fragment,
	         * are swallowed.
	         */
	        public void disableButtons()
		     {
	        	try{ 
	        		 dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
	        		dialog.setContentView(R.layout.dialog);
	     			      dialog.show();
	    	 		
	     			
	        	}catch(Exception e){}
		     }
	        /**
	         * Dismisses the dialog from disableButtons if it is showing; the catch also covers
	         * dialog still being null when disableButtons failed.
	         */
	        public void enableButtons(){
	        	try{
	        		if (dialog.isShowing()) {
	        	  dialog.dismiss();}
	        	}catch(Exception e){}
	        }
			 
			 /**
			  * First task in the chain; doInBackground leaves result null on a null response or a
			  * JSON error, and onPostExecute decides from result alone.
			  */
			 class GetUsersCount extends AsyncTask<String, String, String> {
					 
					 JSONParser jsonParser = new JSONParser();
					 String result;
					 JSONObject json =null;	
					 Gson gson = new Gson();
						
					 
					 protected void onPreExecute() {
			             super.onPreExecute();
			             disableButtons();
			         }

				        @Override
				        protected String doInBackground(String... param) {

				      json=null;
				      try{
			    	  List<NameValuePair> params = new ArrayList<NameValuePair>();
			            
				      
			           
				      
			             // Plain GET with no parameters; the success field carries the count.
			             json = jsonParser.makeHttpRequest(Globals.APIS_URL+"select_count.php",
			            		"GET", params);
			            if(json != null)
			            {
			            	result=json.getString("success");
			            	
			            	
			            
   
				            	
			            	   }
		                   	    
			             
				      }catch (JSONException e) {
			    	    	  
			    		        e.printStackTrace();
			            }
				        	
				            return null;
				        	

				        }


				        @Override
				        protected void onPostExecute(String file_url) {
				        	// A missing result or a value of 0 shows the error alert and removes
				        	// the blocking dialog, ending the chain; any other value is shown as
				        	// the count and starts GetSpecialAccounts, leaving the dialog up until
				        	// that task finishes. The value must be numeric text, since parseInt
				        	// is applied to it.
				        	if(result!=null)
					 		  {
					 				 if(Integer.parseInt(result)==0)
					 				 {
					 					 try{
					 						 Alert.ShowAlert(getActivity(),"خطأ !\nيرجى إعادة المحاولة");
						            	  enableButtons();
					 					 }
					 					 catch(Exception e){}
					 				 }
					 				 else
					 				 {
					 					 
					 					 users_count.setText("عدد الحسابات المسجلة في التطبيق "+result);
					 					   new GetSpecialAccounts().execute();
					 						 
					 			 }   
					 		     
					 		  }
					 		  else
					 		  {
					 			 try{
					 				 Alert.ShowAlert(getActivity(),"خطأ !\nيرجى إعادة المحاولة");
					            	  enableButtons();
					 			 }
					 		catch(Exception e){
					 		
					 		  }
					 			 
					 		  }
				        }
					}// async class ends
	   
			 
			/**
			 * Second task: fetches the special accounts array as the text of the users field.
			 */
			class GetSpecialAccounts extends AsyncTask<String, String, String> {
				 
				 JSONParser jsonParser = new JSONParser();
				 String result;
				 JSONObject json =null;	
				 Gson gson = new Gson();
					
				 
				 protected void onPreExecute() {
		             super.onPreExecute();
		         }

			        @Override
			        protected String doInBackground(String... param) {

			      json=null;
			      try{
		    	  List<NameValuePair> params = new ArrayList<NameValuePair>();
		            
			      
		           
			      
		             json = jsonParser.makeHttpRequest(Globals.APIS_URL+"select_special_users.php",
		            		"GET", params);
		            if(json != null)
		            {
		            	result=json.getString("users");
		            	
		            	
		            
	
			            	
		            	   }
	                   	    
		             
			      }catch (JSONException e) {
		    	    	  
		    		        e.printStackTrace();
		            }
			        	
			            return null;
			        	

			        }


			        @Override
			        protected void onPostExecute(String file_url) {
			        	 // The blocking dialog is removed first, whatever the outcome.
			        	 enableButtons();
			        	if(result!=null)
				 		  {
				 			 
				 			 
				 			 try{
				 				
				 				  
				 					 // The TypeToken keeps the generic element type so Gson builds
				 					 // User objects; a parse failure or a failure while filling
				 					 // the table shows the alert.
				 					 Type collectionType = new TypeToken<ArrayList<User>>(){}.getType();
					            	 Globals.USERS_LIST = new ArrayList<User>();
					            	 Globals.USERS_LIST = gson.fromJson(result, collectionType);
					            	  FillSpecialAccountsList();
				 			 }
				 			 catch(Exception e)
				 			 {
				 				 try{
				 					 Alert.ShowAlert(getActivity(),"خطأ !\nيرجى إعادة المحاولة");
				 					}
				 					catch(Exception e1){}
				 			 }
				 		     
				 		  }
				 		  else
				 		  {
				 			 
				 			 
				 			 try{
					 				 Alert.ShowAlert(getActivity(),"خطأ !\nيرجى إعادة المحاولة");
				 					}
				 					catch(Exception e){}
				 			 
				 		  }
			        	// Sits outside the if, so normal accounts load even when the special list
			        	// failed.
			        	new GetNormalAccounts().execute();
			        }
				}// async class ends
			
			/**
			 * Loads one page of normal accounts; started after the special accounts and afterwards
			 * by onScrollChanged at the bottom of the list.
			 */
			class GetNormalAccounts extends AsyncTask<String, String, String> {
				 
				 JSONParser jsonParser = new JSONParser();
				 String result;
				 JSONObject json =null;	
				 Gson gson = new Gson();
					
				 
				 protected void onPreExecute() {
		             super.onPreExecute();
		             // Set on the UI thread before the request starts, so any scroll event during
		             // the request sees it.
		             isloading=true;
		         }

			        @Override
			        protected String doInBackground(String... param) {

			      json=null;
			      try{
		    	  List<NameValuePair> params = new ArrayList<NameValuePair>();
		            
			      
		           
			      // min is the offset and max the page size; with accountscount 20 the requests
			      // send min 0, then 20, then 40.
			      params.add(new BasicNameValuePair("min", String.valueOf(min)));
			      params.add(new BasicNameValuePair("max", String.valueOf(Globals.accountscount)));
		             json = jsonParser.makeHttpRequest(Globals.APIS_URL+"select_users.php",
		            		"GET", params);
		            if(json != null)
		            {
		            	result=json.getString("users");
		            	
		            	
		            
	
			            	
		            	   }
	                   	    
		             
			      }catch (JSONException e) {
		    	    	  
		    		        e.printStackTrace();
		            }
			        	
			            return null;
			        	

			        }


			        @Override
			        protected void onPostExecute(String file_url) {
			        	 
			        	// a failed page may be asked for again on the next scroll to the bottom
			        	isloading=false;
			        	if(result!=null)
				 		  {
				 			 
				 			 
				 			 try{
				 				
				 				  
				 					 Type collectionType = new TypeToken<ArrayList<User>>(){}.getType();
				 					Globals.NUSERS_LIST = new ArrayList<User>();
				 					Globals.NUSERS_LIST = gson.fromJson(result, collectionType);
				 					 
				 				   // a full page means more accounts may follow
				 				   if( Globals.NUSERS_LIST.size()>=Globals.accountscount)
					 			    {
					 					
					 				    getmore.setText("جاري جلب المزيد من الحسابات");
					 				    min+=Globals.accountscount;
					 				    counter++;
					 					
					 			    }
					 			    else{
					 			    	getmore.setText("");
					 			    	getMoreAccounts=false;
					 			    }
					 				
					 				
					 				  
				 					 FillNormalAccountsList();
				 					 
				 					  
				 					
				 			 }
				 			 catch(Exception e)
				 			 {
				 				try{
				 					 Alert.ShowAlert(getActivity(),"خطأ !\nيرجى إعادة المحاولة");
							                	}
							            	
							         	catch(Exception e1){}
				 			 }
				 		     
				 		  }
				 		  else
				 		  {
				 			 
				 			 
				 			 try {
				 				 Alert.ShowAlert(getActivity(),"خطأ !\nيرجى إعادة المحاولة");
							                	}
							            	
							         	catch(Exception e){}
				 			 
				 		  }
			        }
				}// async class ends
	    }

		
	    /**
	     * Screen for drawer position 2; it only inflates its layout.
	     */
	    public static class SpecialAccountFragment extends Fragment {
	        public SpecialAccountFragment() {
	            // Empty constructor required for fragment subclasses
	        }

	        @Override
	        public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                Bundle savedInstanceState) {
	            View rootView = inflater.inflate(R.layout.fragment_special_account, container, false);
	          
	            return rootView;
	        }
	    }

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
		}
		 @Override
	    public void onBackPressed() {
	        super.onBackPressed();

	    }
		 
		 // shows the interstitial if ready, otherwise opens the account directly
		 public static void openAd(Context con)
		 {
			 
			
			  // When an ad is loaded the account opens from onAdClosed after the ad is dismissed;
			  // otherwise the add page for Globals.CURRENT_ACCOUNT opens at once through con.
			  // Callers set CURRENT_ACCOUNT before calling.
			  if (interstitial.isLoaded()) {
				  interstitial.show();
				} else {
					String url = "https://snapchat.com/add/"+Globals.CURRENT_ACCOUNT;
		          	Intent i = new Intent(Intent.ACTION_VIEW);
		          	i.setData(Uri.parse(url));
		          	con.startActivity(i);
				 
				}
			 
			 
		 }
		
}
