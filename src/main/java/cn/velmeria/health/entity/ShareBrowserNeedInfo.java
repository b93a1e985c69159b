/*
 * Carries what the share browser needs, and passes it between Android components as a Parcelable.
 * writeToParcel writes the six strings and then the share flag in a fixed order. The parcel
 * constructor, which CREATOR calls, reads them back in that same order. Any field that is added
 * must go at the same position in both places, or every later value will be read into the wrong
 * field.
 */
package cn.velmeria.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the share browser needs to show and share a page: the page it loads, the link it shares,
 * the share title, text and picture, and whether the share button shows (2 hides it).
 */
public class ShareBrowserNeedInfo implements Parcelable {

    /**
     * Every string may be null. Parcel.writeString and readString keep null, so a null title comes
     * back as null.
     */
    private String title;
    private String content;
    /**
     * The link that is shared is kept apart from the page that is loaded, so the two can differ.
     */
    private String shareLoadUrl;
    private String currentLoadUrl;
    private String imagePic;
    /**
     * articleId has only a setter here, but it is still written to and read from the parcel.
     */
    private String articleId;
    /**
     * This int defaults to 0 until it is set.
     */
    private int isNeedShareContent;

    /**
     * Callers build an instance with this empty constructor and then fill it through the setters.
     */
    public ShareBrowserNeedInfo() {
    }

    /**
     * The read order here is title, content, shareLoadUrl, currentLoadUrl, imagePic, articleId and
     * then the int. It has to match writeToParcel exactly.
     */
    protected ShareBrowserNeedInfo(Parcel in) {
        title = in.readString();
        content = in.readString();
        shareLoadUrl = in.readString();
        currentLoadUrl = in.readString();
        imagePic = in.readString();
        articleId = in.readString();
        isNeedShareContent = in.readInt();
    }

    /**
     * Android requires a public static CREATOR field to rebuild a Parcelable from a parcel.
     */
    public static final Creator<ShareBrowserNeedInfo> CREATOR = new Creator<ShareBrowserNeedInfo>() {
        @Override
        public ShareBrowserNeedInfo createFromParcel(Parcel in) {
            return new ShareBrowserNeedInfo(in);
        }

        @Override
        public ShareBrowserNeedInfo[] newArray(int size) {
            // Android uses newArray when it unparcels arrays of this type.
            return new ShareBrowserNeedInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // It returns 0 because only strings and an int are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that the constructor above reads back.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(shareLoadUrl);
        dest.writeString(currentLoadUrl);
        dest.writeString(imagePic);
        dest.writeString(articleId);
        dest.writeInt(isNeedShareContent);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareLoadUrl() {
        return shareLoadUrl;
    }

    public void setShareLoadUrl(String shareLoadUrl) {
        this.shareLoadUrl = shareLoadUrl;
    }

    public String getCurrentLoadUrl() {
        return currentLoadUrl;
    }

    public void setCurrentLoadUrl(String currentLoadUrl) {
        this.currentLoadUrl = currentLoadUrl;
    }

    public String getImagePic() {
        return imagePic;
    }

    public void setImagePic(String imagePic) {
        this.imagePic = imagePic;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public int getIsNeedShareContent() {
        return isNeedShareContent;
    }

    public void setIsNeedShareContent(int isNeedShareContent) {
        this.isNeedShareContent = isNeedShareContent;
    }
}
