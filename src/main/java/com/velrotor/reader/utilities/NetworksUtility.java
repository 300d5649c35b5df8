/*
 * Reports whether the device has a connected active network, and of which type, by asking the
 * system connectivity service.
 */
package com.velrotor.reader.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state queries (needs the ACCESS_NETWORK_STATE permission).
 */
public final class NetworksUtility {

	private NetworksUtility() {
	}

	public static boolean isNetworkAvailable(Context context) {
		return getConnectionType(context) != -1;
	}

	/**
	 * @return the type of the connected active network (ConnectivityManager.TYPE_WIFI is 1), or -1
	 *         when there is none
	 */
	public static int getConnectionType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as having no active network.
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		// A network that is still connecting counts as none, so getConnectionType gives -1 and
		// isNetworkAvailable gives false.
		return info != null && info.isConnected() ? info.getType() : -1;
	}
}
