package cn.velmeria.health.entity.events;

import cn.velmeria.health.util.json.JsonField;

/**
 * An event's detail: its title, the page that shows it, and what sharing it sends (picture, link,
 * short text).
 */
public class EventDetail {
    @JsonField("title")
    private String title;
    @JsonField("web_url")
    private String webUrl;
    @JsonField("share_url")
    private String shareUrl;
    @JsonField("img_url")
    private String eventImgUrl;
    @JsonField("abstract")
    private String abstractContent;

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getEventImgUrl() {
        return eventImgUrl;
    }

    public String getAbstractContent() {
        return abstractContent;
    }
}
