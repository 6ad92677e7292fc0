// Stand-in for the AdMob banner view, which is not rebuilt here: an empty view the layout can
// hold; loading a request shows no ad and reaches no server.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
