/*
 * Process-wide mutable strings that start empty; any code may overwrite them, and they last only
 * as long as the process.
 */
package com.raltaro.snapatt.classes;

/**
 * The values that SplashActivity reads from select_tapp.php.
 */
public class ConstantValues {
	public static String TWITTER_CONSUMER_KEY = "";
	public static String TWITTER_CONSUMER_SECRET = "";
	public static String TWITTER_TWEET = "";
	public static String SNAP_ACCOUNT = "";
}
