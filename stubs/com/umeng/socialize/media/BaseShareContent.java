// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.media): what is shared to a
// platform; nothing is shared here, so the content is taken and not kept. Not the vendor's code.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

    public void setShareContent(String shareContent) {
    }

    public void setTargetUrl(String targetUrl) {
    }

    public void setTitle(String title) {
    }

    public void setShareImage(UMImage shareImage) {
    }
}
