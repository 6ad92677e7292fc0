// Stand-in for the Airpush ad SDK, which is not rebuilt here: starting it shows no ads and
// reaches no server.
package com.airpush.android;

import android.content.Context;

public class Airpush {

	public Airpush(Context context, String appId, String apiKey, boolean test,
			boolean dialogAds, boolean iconAds) {
	}
}
