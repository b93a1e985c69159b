package cn.velmeria.health.entity.news;

import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.util.json.JsonField;

/**
 * One item of a news tab: a knowledge article (id, title, text, picture, page, read count and time
 * come from KnowledgeItemInfo) and, for videos, the video address, the points it costs and whether
 * the user has exchanged it (0 not yet, 1 exchanged).
 */
public class NewsInfo extends KnowledgeItemInfo {

    @JsonField("video_url")
    private String videoUrl;

    @JsonField("integral")
    private int integral;

    @JsonField("exchange_state")
    private int exchangState;

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getIntegral() {
        return integral;
    }

    public int getExchangState() {
        return exchangState;
    }

    public void setExchangState(int exchangState) {
        this.exchangState = exchangState;
    }
}
