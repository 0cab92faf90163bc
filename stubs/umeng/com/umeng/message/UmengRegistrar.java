// Stand-in for Umeng push registration: nothing is registered here, so the device token is empty.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
