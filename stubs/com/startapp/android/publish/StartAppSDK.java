/*
 * Stand-in for the StartApp ad SDK, which no registry serves: it keeps the one call that
 * MainActivity makes, sets up nothing and reaches no server.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
