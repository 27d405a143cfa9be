/*
 * Holds one account's values, each as a String even for ids and codes, matching the quoted values
 * the backend sends, such as user_gender "0". A key missing from the JSON leaves its field null.
 */
package com.raltaro.snapatt;

/**
 * An account of the directory, as Gson fills it from the backend's JSON.
 */
public class User {
	String user_id;
	String user_name;
	String user_account;
	String user_about;
	String user_country;
	String user_gender;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_account() {
		return user_account;
	}

	public String getUser_about() {
		return user_about;
	}

	public String getUser_country() {
		return user_country;
	}

	public String getUser_gender() {
		return user_gender;
	}
}
