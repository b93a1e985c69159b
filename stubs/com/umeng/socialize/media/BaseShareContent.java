// Stand-in for the Umeng social SDK's older API (com.umeng.socialize.media): what is shared to a
// platform. Not the vendor's code.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

    private String shareContent;
    private String targetUrl;
    private String title;
    private UMImage shareImage;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public UMImage getShareImage() {
        return shareImage;
    }
}
