package com.sellavo.net;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Static helper only; the private constructor prevents instances.
 */
public final class DeviceIdManager {
	private DeviceIdManager()
	{
	}
	
	/** Returns the unique device ID,
     * for example, the IMEI for GSM and the MEID or ESN for CDMA phones.
     * @return the unique device ID on success, null otherwise.
     */
	public static final String getDeviceId(Context context)
	{
		String deviceId = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
        	deviceId = tm.getDeviceId();
        	// A telephony id is preferred whenever one is returned.
        	if (deviceId != null)
        	{
        		return deviceId;
        	}
        }

        //如果无法获得IMEI，则使用设备固有的其他id
        final String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // some devices report this same repeated value, so it is ignored
        if (id != null && !"9774d56d682e549c".equals(id)) {
        	deviceId = id;
        }
        
        // Null when neither a telephony id nor a usable ANDROID_ID is available.
        return deviceId;
	}
}
