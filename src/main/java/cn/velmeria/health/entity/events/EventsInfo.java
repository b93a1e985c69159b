package cn.velmeria.health.entity.events;

import cn.velmeria.health.util.json.JsonField;

/**
 * One event (activity) of the event list: its id, title, picture, short text and when it was
 * published (seconds).
 */
public class EventsInfo {
    @JsonField("id")
    private int id;
    @JsonField("title")
    private String title;
    @JsonField("img_url")
    private String imgUrl;
    @JsonField("abstract")
    private String abstractContent;
    @JsonField("time")
    private long time;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAbstractContent() {
        return abstractContent;
    }

    public long getTime() {
        return time;
    }
}
