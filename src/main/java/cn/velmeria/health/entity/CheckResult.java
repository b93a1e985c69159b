package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * The result of one check of a check record: its state (0 not checked, 1 checked) and the
 * result and suggestion files (URL and file type such as "pdf" or "jpg").
 */
public class CheckResult implements Serializable {
    @JsonField("check_name")
    private String checkName;
    @JsonField("check_state")
    private String checkState;
    @JsonField("result_file_url")
    private String resultFileUrl;
    @JsonField("result_file_type")
    private String resultFileType;
    @JsonField("suggestion_file_url")
    private String suggestionFileUrl;
    @JsonField("suggestion_file_type")
    private String suggestionFileType;

    public String getCheckName() {
        return checkName;
    }

    public String getCheckState() {
        return checkState;
    }

    public String getResultFileUrl() {
        return resultFileUrl;
    }

    public String getResultFileType() {
        return resultFileType;
    }

    public String getSuggestionFileUrl() {
        return suggestionFileUrl;
    }

    public String getSuggestionFileType() {
        return suggestionFileType;
    }

}
