/*
 * Stand-in for the StartApp ad SDK's interstitial ad: the lifecycle hooks MainActivity calls,
 * which show no ad and reach no server.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}
}
