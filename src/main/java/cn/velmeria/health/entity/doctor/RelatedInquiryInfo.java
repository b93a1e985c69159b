package cn.velmeria.health.entity.doctor;

import cn.velmeria.health.entity.inquiry.TxImgInquiryHistoryListInfo;
import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;
import java.util.List;

/**
 * A doctor's related (finished, readable) picture-and-text inquiries: the total count and one page of them; filled by JsonHelper.
 */
public class RelatedInquiryInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonField("total_count")
    private int totalCount;
    @JsonField("list")
    private List<TxImgInquiryHistoryListInfo> list;

    public int getTotalCount() {
        return totalCount;
    }

    public List<TxImgInquiryHistoryListInfo> getList() {
        return list;
    }
}
