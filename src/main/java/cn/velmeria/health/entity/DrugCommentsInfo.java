package cn.velmeria.health.entity;

/**
 * One user comment on a drug, as the YPT comment list gives it.
 */
public class DrugCommentsInfo {
    private String commentsUserName = "";
    private String commentsConText = "";

    public String getCommentsUserName() {
        return commentsUserName;
    }

    public void setCommentsUserName(String commentsUserName) {
        this.commentsUserName = commentsUserName;
    }

    public String getCommentsConText() {
        return commentsConText;
    }

    public void setCommentsConText(String commentsConText) {
        this.commentsConText = commentsConText;
    }

}
