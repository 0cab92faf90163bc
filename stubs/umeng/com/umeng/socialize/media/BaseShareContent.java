// Stand-in for Umeng social share: what one share carries (title, text, link and image).
package com.umeng.socialize.media;

/**
 * Keeps what its setters store, and toString joins those values for UMSocialService.postShare to
 * log.
 */
public class BaseShareContent {
    private String mTitle;
    private String mShareContent;
    private String mTargetUrl;
    private UMImage mShareImage;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        mShareImage = shareImage;
    }

    @Override
    public String toString() {
        return "title=" + mTitle + ", content=" + mShareContent + ", url=" + mTargetUrl
                + ", image=" + mShareImage;
    }
}
