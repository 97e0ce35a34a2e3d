/*
 * Relays connectivity-change broadcasts to a listener as an online flag. The static helpers
 * register the receiver for the connectivity action and unregister it, and do nothing when the
 * context is null.
 */
package com.garrinix.carbon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public final class ConnectionChangeReceiver extends BroadcastReceiver {
  private ConnectionChangeListener connectionChangeListener;

  public ConnectionChangeReceiver(ConnectionChangeListener connectionChangeListener) {
    this.connectionChangeListener = connectionChangeListener;
  }

  public static void registerReceiver(Context context, ConnectionChangeReceiver receiver) {
    if (context != null)
      context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  /**
   * Must pair with an earlier registerReceiver on the same context. Unregistering a receiver that
   * is not registered throws IllegalArgumentException.
   */
  public static void unregisterReceiver(Context context, ConnectionChangeReceiver receiver) {
    if (context != null)
      context.unregisterReceiver(receiver);
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (connectionChangeListener != null) {
      // A broadcast without the no-connectivity extra counts as online and reports true.
      boolean isOnline = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
      connectionChangeListener.onConnectionChanged(isOnline);
    }
  }

  public interface ConnectionChangeListener {
    void onConnectionChanged(boolean onLine);
  }
}
