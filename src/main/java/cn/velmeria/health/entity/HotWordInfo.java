package cn.velmeria.health.entity;

/**
 * A search hot word as the server gives it (word_id, word_type, word_weight, net_word, app_word,
 * insert_dt) and DBHotKeyConfig keeps it: the word the app shows (app word) beside the word
 * searched for on the net (net word).
 */
public class HotWordInfo {
    private int wordId;
    private int wordType;
    private int wordWeight;
    private String netWord = "";
    private String appWord = "";
    private long insertDt;

    public int getWordId() {
        return wordId;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    public int getWordType() {
        return wordType;
    }

    public void setWordType(int wordType) {
        this.wordType = wordType;
    }

    public int getWordWeight() {
        return wordWeight;
    }

    public void setWordWeight(int wordWeight) {
        this.wordWeight = wordWeight;
    }

    public String getNetWord() {
        return netWord;
    }

    public void setNetWord(String netWord) {
        this.netWord = netWord;
    }

    public String getAppWord() {
        return appWord;
    }

    public void setAppWord(String appWord) {
        this.appWord = appWord;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public void setInsertDt(long insertDt) {
        this.insertDt = insertDt;
    }
}
