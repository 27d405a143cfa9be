// Stand-in for the ads SDK's AdRequest, which is not rebuilt.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
