/*
 * Serializable holder for one topic picture address, which starts as an empty string until set.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * One picture of a topic: its address.
 */
public class TopicImgInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imgUrl = "";

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
