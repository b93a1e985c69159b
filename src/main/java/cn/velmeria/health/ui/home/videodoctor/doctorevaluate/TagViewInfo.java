/*
 * Holds one selectable evaluation tag. tagId and tagName are bound to the JSON keys tag_id and
 * tag_name, while status is a selection flag that starts unchecked and that TagViewAdapter
 * compares against the two constants.
 */
package cn.velmeria.health.ui.home.videodoctor.doctorevaluate;

import cn.velmeria.health.util.json.JsonField;
import cn.velmeria.health.util.json.JsonTransparent;

public class TagViewInfo {

    @JsonField("tag_id")
    private int tagId;

    @JsonField("tag_name")
    private String tagName;

    /**
     * 标志是否被点击
     * 0 为未点击，1 为已点击
     */
    @JsonTransparent
    private int status = 0;

    /**
     * Only these two values drive the adapter's click callbacks; any other status is drawn as
     * unchecked and ignores clicks.
     */
    public static final int TAG_STATUS_UNCHECKED = 0;

    public static final int TAG_STATUS_CHECKED = 1;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String toString() {
        return "TagViewInfo{" +
                "tagName='" + tagName + '\'' +
                ", tagId=" + tagId +
                ", status=" + status +
                '}';
    }
}
