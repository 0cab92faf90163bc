// Stand-in for Umeng update: no update server is asked, so no update is ever offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void update(Context context) {
    }
}
