// Stand-in for Umeng push: no push service is reached, so enabling it and app starts do nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent sInstance;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void enable() {
    }

    public void onAppStart() {
    }
}
