/*
 * Creates an Airpush instance with the receiving context for every broadcast it gets, whatever the
 * intent's action, using the same arguments as the activity.
 */
package com.blogspot.lorraria.assshooter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.airpush.android.Airpush;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        new Airpush(context, "YOUR_AIRPUSH_APP_ID", "YOUR_AIRPUSH_API_KEY",
                false, true, true);
    }
}
