/*
 * On every broadcast, forwards one boolean to the callback given at construction, without reading
 * the intent.
 */
package com.garvoto.cfmember.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the running app whether the network is there each time connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private iNetWorkStatusCallback mNetWorkStatusCallback;

	public NetworkChangeReceiver(iNetWorkStatusCallback netWorkStatusCallback) {
		mNetWorkStatusCallback = netWorkStatusCallback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as disconnected, so the
		// callback gets false and nothing is dereferenced.
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		mNetWorkStatusCallback.internetConnectionStatus(network != null && network.isConnected());
	}
}
