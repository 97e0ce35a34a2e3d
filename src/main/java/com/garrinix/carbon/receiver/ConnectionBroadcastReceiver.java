/*
 * Reports to a listener, each time a broadcast arrives, whether the active network is Wi-Fi or
 * mobile.
 */
package com.garrinix.carbon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrinix.carbon.listener.ConnectionChangedListener;

public final class ConnectionBroadcastReceiver extends BroadcastReceiver {
  private ConnectionChangedListener connectionChangedListener;

  public ConnectionBroadcastReceiver(ConnectionChangedListener connectionChangedListener) {
    this.connectionChangedListener = connectionChangedListener;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    NetworkInfo networkInfo = getNetworkInfo(context);
    // With no active network, nothing is reported at all. An active network of any other type,
    // such as Ethernet, reports false.
    if (connectionChangedListener != null && networkInfo != null) {
      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
              networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        connectionChangedListener.onConnected(true);
      } else {
        connectionChangedListener.onConnected(false);
      }
    }
  }

  private NetworkInfo getNetworkInfo(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm.getActiveNetworkInfo();
  }
}
