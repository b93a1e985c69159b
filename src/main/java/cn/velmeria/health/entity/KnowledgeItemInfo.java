package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;

/**
 * A health knowledge article in a list or banner; filled by JsonHelper from the information server.
 */
public class KnowledgeItemInfo implements Serializable {
    @JsonField("id")
    private int id;
    @JsonField("title")
    private String title = "";
    @JsonField("content")
    private String content = "";
    @JsonField("read_count")
    private int readCount;
    @JsonField("time")
    private long time;
    @JsonField("image_url")
    private String imageUrl = "";
    @JsonField("is_collection")
    private int isCollection;
    @JsonField("art_web_url")
    private String artWebUrl = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public String getArtWebUrl() {
        return artWebUrl;
    }

    public void setArtWebUrl(String artWebUrl) {
        this.artWebUrl = artWebUrl;
    }
}
