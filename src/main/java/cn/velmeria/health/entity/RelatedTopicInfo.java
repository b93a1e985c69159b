package cn.velmeria.health.entity;

/**
 * A topic related to the user's disease, as listed under "related topics".
 */
public class RelatedTopicInfo extends TopicInfo {
    private static final long serialVersionUID = 1L;


}
