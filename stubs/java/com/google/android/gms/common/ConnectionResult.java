// Stand-in for Google Play services' ConnectionResult, which no registry serves: the one constant
// that SplashActivity reads.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
