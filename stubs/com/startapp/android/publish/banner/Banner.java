/*
 * Stand-in for the StartApp ad SDK's banner: an empty View that MainActivity adds to its layout;
 * it shows no ad and reaches no server.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
	public Banner(Context context) {
		super(context);
	}
}
