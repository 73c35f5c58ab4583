/*
 * Reports network availability to a listener whenever a connectivity-change broadcast arrives, and
 * ignores every other action.
 */
package com.gartadex.app.djmix.lite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.gartadex.app.djmix.lite.common.AppUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

    private ConnectivityListener listener;

    public ConnectivityReceiver(ConnectivityListener connectivityListener) {
        this.listener = connectivityListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is called on every such broadcast, even when the state has not changed, so
        // it must be non-null and able to handle repeated values.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (AppUtils.isNetworkAvailable(context)) {
                listener.onConnectivityChanged(true);
            } else {
                listener.onConnectivityChanged(false);
            }
        }
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
