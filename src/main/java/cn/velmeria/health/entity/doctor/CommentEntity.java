package cn.velmeria.health.entity.doctor;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;
import java.util.List;

/**
 * A doctor's evaluations as the detail page shows them: the total count and the latest ones; filled by JsonHelper.
 */
public class CommentEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonField("comment_total")
    private int commentTotal;
    @JsonField("comment_info_list")
    private List<CommentInfo> commentInfoList;

    public int getCommentTotal() {
        return commentTotal;
    }

    public List<CommentInfo> getCommentInfoList() {
        return commentInfoList;
    }
}
