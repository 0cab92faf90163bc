// Stand-in for Umeng social share: WeChat can't be reached here, so postShare hands the content to
// the log (tag "UMSocialService") instead of to the platform, then reports to the listener.
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
    private final SocializeEntity mEntity = new SocializeEntity();
    private BaseShareContent mShareMedia;

    public void setShareMedia(BaseShareContent shareMedia) {
        mShareMedia = shareMedia;
    }

    public void postShare(Context context, SHARE_MEDIA platform,
                          SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        Log.i("UMSocialService", platform + " " + mShareMedia);
        listener.onComplete(platform, 200, mEntity);
    }
}
