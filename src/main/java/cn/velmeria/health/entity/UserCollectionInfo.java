/*
 * Plain bean for one collection entry, with accessors that store and return values unchanged.
 * Unlike most neighbouring entities it is not Serializable, and every field starts at zero until a
 * setter runs.
 */
package cn.velmeria.health.entity;

/**
 * One of the user's collections: the collected item's id and type (doctor, drug, knowledge...).
 */
public class UserCollectionInfo {
    private int collectId;
    private int userId;
    /**
     * The type is a bare int, and nothing here limits it to a known set of values.
     */
    private int collectType;
    private long insertDt;
    /**
     * Kept as an int flag rather than a boolean, and this class does not hold it to 0 or 1.
     */
    private int isDelete;
    private int seqId;

    public int getCollectId() {
        return collectId;
    }

    public void setCollectId(int collectId) {
        this.collectId = collectId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public void setInsertDt(long insertDt) {
        this.insertDt = insertDt;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }
}
