/*
 * Plain bean for one pending change of a user property: a sequence id, a change type and the
 * change as JSON text. Unlike most entities here, the content has no default and is null until
 * set.
 */
package cn.velmeria.health.entity;

/**
 * 用户属性修改记录：一条待上传的修改，类型与JSON内容
 */
public class UserPropertyModifyRecord {
    private int seqId;
    private int modifyType;
    private String modifyContent;

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public int getModifyType() {
        return modifyType;
    }

    public void setModifyType(int modifyType) {
        this.modifyType = modifyType;
    }

    public String getModifyContent() {
        return modifyContent;
    }

    public void setModifyContent(String modifyContent) {
        this.modifyContent = modifyContent;
    }
}
