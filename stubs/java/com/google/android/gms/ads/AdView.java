// Stand-in for the ads SDK's banner, which is not rebuilt: a plain view where the banner stands.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Loads and shows nothing here, unlike the SDK.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
