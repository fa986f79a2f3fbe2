/*
 * Forwards every broadcast it receives to the ActivityCallback given at construction, without
 * inspecting the intent.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CFLocalBroadcastReceiver extends BroadcastReceiver {
	
	public static final String CF_LOCAL_BROADCAST = "cfLocalBroadcast";
	
	private ActivityCallback mActivityCallback;
	
	/**
	 * The callback must be non-null, since onReceive calls it on each broadcast.
	 */
	public CFLocalBroadcastReceiver(ActivityCallback activityCallback) {
		mActivityCallback = activityCallback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mActivityCallback.broadcastReceived(intent);
	}

}
