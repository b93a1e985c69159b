package cn.velmeria.health.manager.advertisement;

import cn.velmeria.health.util.json.JsonField;

/**
 * A channel's banner (an advertisement on a list screen): its picture, its click target and the action id its clicks are counted under; filled by JsonHelper.
 */
public class ChannelBannerInfo {
    @JsonField("action_id")
    private String actionId = "";
    @JsonField("cover_info")
    private CoverInfo coverInfo;
    @JsonField("function_info")
    private FunctionInfo functionInfo;

    public String getActionId() {
        return actionId;
    }

    public CoverInfo getCoverInfo() {
        return coverInfo;
    }

    public FunctionInfo getFunctionInfo() {
        return functionInfo;
    }

    /** The banner picture: its address and size. */
    public static class CoverInfo {
        @JsonField("image_url")
        private String imageUrl = "";
        @JsonField("size_info")
        private SizeInfo sizeInfo;

        public String getImageUrl() {
            return imageUrl;
        }

        public SizeInfo getSizeInfo() {
            return sizeInfo;
        }
    }

    /** The picture's size in pixels. */
    public static class SizeInfo {
        @JsonField("width")
        private int width;
        @JsonField("height")
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** Where a click on the banner goes (as HomeDataManager.startActivity reads it). */
    public static class FunctionInfo {
        @JsonField("jump_type")
        private int jumpType;
        @JsonField("app_colum")
        private int appColum;
        @JsonField("content")
        private String content = "";

        public int getJumpType() {
            return jumpType;
        }

        public int getAppColum() {
            return appColum;
        }

        public String getContent() {
            return content;
        }
    }
}
