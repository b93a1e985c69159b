/*
 * Maps the JSON key named in each JsonField annotation onto the field below it. String fields
 * start as the empty string, so one that is never filled reads as an empty string instead of null.
 */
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
    /**
     * An int rather than a boolean, with a setter but no getter, so this class can change the
     * value but never reads it back.
     */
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

    public String getContent() {
        return content;
    }

    public int getReadCount() {
        return readCount;
    }

    public long getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public String getArtWebUrl() {
        return artWebUrl;
    }
}
