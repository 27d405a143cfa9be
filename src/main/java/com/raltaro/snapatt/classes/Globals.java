/*
 * Holds app-wide settings and mutable state in static fields that other classes read and write
 * directly, with no accessors or set-up order enforced.
 */
package com.raltaro.snapatt.classes;

import com.raltaro.snapatt.User;

import java.util.ArrayList;

public class Globals {
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static String APIS_URL = "http://api.example/snapat/";
	public static int accountscount = 15;
	public static String CURRENT_FRAGMENT = "";
	public static String CURRENT_ACCOUNT = "";
	public static String BANNER = "";
	public static String INTERSTITIAL = "";
	public static Boolean IsNew = false;
	/**
	 * Both lists stay null until some caller assigns them, so readers must not assume they exist.
	 */
	public static ArrayList<User> USERS_LIST;
	public static ArrayList<User> NUSERS_LIST;
}
