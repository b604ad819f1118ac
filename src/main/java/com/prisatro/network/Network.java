package com.prisatro.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.prisatro.util.Log;

/**
 * Connectivity receiver whose state is all static and shared. updateContext fills in the system
 * services, the active network, the Wifi access point and the saved user Wifi setting.
 */
public class Network extends BroadcastReceiver {

    private static final String TAG="com.prisatro.network.Network";

	private static ConnectivityManager s_connectivityManager;
	private static WifiManager m_wifiManager;
	// Wifi setting of the customer, restored once the call ends.
	private static boolean m_customWifiSetting = false;
    /**
     * True from a successful Wifi disable until the next restore. While it is set, repeated
     * enforce calls do nothing.
     */
    private static boolean m_beingEnforced = false;
	private static NetworkInfo m_networkInUse = null;
	private static WifiInfo m_wifiInUse = null;


    /*
	 * Backs up the current Wifi configuration set by the customer and
	 * disables Wifi while the network in use is not Wifi.
     * RETURN: always true.
	 */
    public static synchronized boolean enforce3GWhileInCall() {
        // Checked before the backup so a second enforce in the same call cannot overwrite the
        // saved setting with the already-disabled state.
        if (m_beingEnforced == true) {
            return true;        // already enforced
        }

        // backup the Customer WIFI Setting.
        m_customWifiSetting = getCustomerWifiSetting();

        if (s_connectivityManager == null || m_wifiManager == null || m_networkInUse == null) {
            return true;    // prevent NPE in case the context is not start.
        }
        if (m_networkInUse.getType() == ConnectivityManager.TYPE_WIFI) {
            return true; // the network in use is Wifi, so it is left on
        }

        try {
            // disable the Wifi no matting what was the customer policy.
            m_wifiManager.setWifiEnabled(false);
            // Set only when setWifiEnabled did not throw. A failed disable leaves enforcement off,
            // so a later call tries again.
            m_beingEnforced = true;
            Log.i(TAG, "enforce3GInCall disabled Wifi");
        } catch (RuntimeException e) {
            Log.e(TAG, "Caught RuntimeException exception on disable Wifi service: ", e);
        }
        return true;
    }

	/*
	 * return true in case Customer setting is that WiFi is on this method is
	 * used to store the customer Wifi settings so we can turn back the wifi to
	 * its initial state after tango call ends
	 */
	public static synchronized boolean getCustomerWifiSetting() {
		// Counts Wifi as on while it is still enabling, so a radio halfway through switching on is
		// restored to on. A null manager reads as off.
		return (null != m_wifiManager) ? (m_wifiManager
				.isWifiEnabled()
				|| m_wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED 
                || m_wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
                : false;
	}

	/**
	 * True only when both the saved and the new access point have a BSSID and the two strings are
	 * equal.
	 */
	public synchronized boolean isSameWifiAccessPoint(WifiInfo newWifiInfo) {
		boolean ret = false;

		// only if the network is Wifi
		// WiFi ID of the previous network equals to the new wifi ID
		if (null != newWifiInfo && null != newWifiInfo.getBSSID()
				&& null != m_wifiInUse && null != m_wifiInUse.getBSSID()) {

			ret = (0 == m_wifiInUse.getBSSID().compareTo(
					newWifiInfo.getBSSID()));
		}

		return ret;
	}

	/*
	 * When Tango call ends check if we need to turn the Wifi back on.
	 */
    public static synchronized boolean restoreCustomerWifiSettingAfterCall() {
        // Cleared first so the next enforce works even when the manager is missing or restoring
        // throws.
        m_beingEnforced = false;

        // Wifi is toggled only when its current state differs from the saved one.
        if (m_wifiManager != null && m_wifiManager.isWifiEnabled() != m_customWifiSetting) {
            try {
                m_wifiManager.setWifiEnabled(m_customWifiSetting);
                Log.v(TAG, "restore CustomerWifiSettingAfterCall() to " + m_customWifiSetting);
            } catch (RuntimeException e) {
                Log.e(TAG, "Caught RuntimeException exception on restoring Wifi service: ", e);
            }
        }

        return true;
    }

	/**
	 * Until this runs, the service fields are null and the other methods fall back to defaults.
	 * Each call also re-reads the user's Wifi setting.
	 */
	public static synchronized void updateContext(Context context) {

        if (context == null) {
            Log.e(TAG, "FATAL: updateContext(context = null)");
            return;
        }

        s_connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wifi manager is fetched only when the connectivity manager is non-null. Otherwise
        // m_wifiManager keeps its previous value.
        if (s_connectivityManager == null
                || (m_wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE)) == null) {
            Log.e(TAG, "FATAL: getSystemService() = null");
            return;
        }

        m_customWifiSetting = getCustomerWifiSetting();

        m_networkInUse = s_connectivityManager.getActiveNetworkInfo();

        if (null != m_networkInUse) {
            // network set
            String consoleMsg = "Connectivity Manager set " + (m_networkInUse == null ? "null" : m_networkInUse.toString()) + " ";

            // if connected to WiFi, save the access point as well.
            if (m_networkInUse.getType()== ConnectivityManager.TYPE_WIFI
                    && null != m_wifiManager.getConnectionInfo()) {
                m_wifiInUse = m_wifiManager.getConnectionInfo();
                consoleMsg += "Wifi " + (m_wifiInUse == null ? "null" : m_wifiInUse.getBSSID());
            }
            Log.i(TAG, consoleMsg);
        }
	}
	public native void sendNetworkChangeMessage();

	/*
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	// The state is static, so it is guarded by the class lock that the static methods take.
	synchronized (Network.class) {
        if (s_connectivityManager == null) {
            // Events can arrive before updateContext() has run, e.g. during reboot.
            Log.i(TAG, "Ignoring pre-init network event (normal during reboot)");
            return;
        }
        
		// for explanation from android group see javadoc of
		// CONNECTIVITY_ACTION in ConnectivityManager

		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			
			Log.v(TAG, "Handling CONNECTIVITY_ACTION");

            boolean doSendNetworkChangeMessage = false;

			NetworkInfo newNetWorkInfo= intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            
			/*
			 * get the new & old network & wifi
			 */
			if (null != newNetWorkInfo && newNetWorkInfo.isConnected()) {
                
					if (null != m_networkInUse) {
                    Log.v(TAG, "old network "+ (m_networkInUse == null ? "null" : m_networkInUse.toString()) );
                    }
                    
					String consoleMsg = "send network changed "+ (m_networkInUse == null ? "null" : m_networkInUse.toString()) + " ";

				// save the network information
                m_networkInUse = newNetWorkInfo;
                doSendNetworkChangeMessage = true;
				 
                // if connected to WiFi, save the access point as well.
                if (newNetWorkInfo.getType()== ConnectivityManager.TYPE_WIFI) {
                    // Cleared for non-Wifi networks so BSSID lookups find no access point.
                    m_wifiInUse = m_wifiManager.getConnectionInfo();
                    consoleMsg += "Wifi "+ (m_wifiInUse == null ? "null": m_wifiInUse.getBSSID()) + " ";
				} else  {
					m_wifiInUse = null;
				}

				Log.v(TAG, consoleMsg);
            } // if connected 
            else {
				String consoleMsg = "ignored unconnected network change ";
				if (null != newNetWorkInfo) {
					consoleMsg += (m_networkInUse == null ? "null" : m_networkInUse.toString());
                }
                Log.v(TAG, consoleMsg);
            }

            if (doSendNetworkChangeMessage) {
                // Native code is told once per connected event, even when the network did not
                // change.
                sendNetworkChangeMessage();
			}

        } // if CONNECTIVITY_CHANGE_ACTION
	}
	} 	// end of onReceive

	public static synchronized int getNetworkStatus() {
		// -1 when there is no manager, no active network, or the network is unavailable. Otherwise
		// it is a ConnectivityManager TYPE_* value.
		int resultNetworkType = -1;

		if (s_connectivityManager == null) {
            Log.e(TAG, "FATAL: s_connectivityManager() = null");
        } else {
            NetworkInfo activeNetWorkInfo = s_connectivityManager.getActiveNetworkInfo();
        
            if (activeNetWorkInfo == null) {
                Log.e(TAG, "FATAL: getActiveNetworkInfo() = null");
            } else if (activeNetWorkInfo.isAvailable()) {
                resultNetworkType = activeNetWorkInfo.getType();
            }
        }

		return resultNetworkType;
	}

	public static synchronized int getNetworkSubtype() {
		// Same fallbacks as getNetworkStatus, returning the network subtype.
		int resultNetworkSubType = -1;

		if (s_connectivityManager == null) {
            Log.e(TAG, "FATAL: s_connectivityManager() = null");
        } else {
            NetworkInfo activeNetWorkInfo = s_connectivityManager.getActiveNetworkInfo();
        
            if (activeNetWorkInfo == null) {
                Log.e(TAG, "FATAL: getActiveNetworkInfo() = null");
            } else if (activeNetWorkInfo.isAvailable()) {
                resultNetworkSubType = activeNetWorkInfo.getSubtype();
            }
        }

		return resultNetworkSubType;
	}

    public static synchronized String getNetworkBSSID() {
        // An empty string when no Wifi access point is saved.
        String netBSSID = new String();
        
        if (m_wifiInUse == null) {
            Log.e(TAG, "FATAL: m_wifiInUse() = null");
        } else {
            netBSSID = m_wifiInUse.getBSSID();
    	}
        
        return netBSSID;
    }

} // end of class Network
