package cn.velmeria.health.model;

import cn.velmeria.health.util.json.JsonField;

/**
 * The common part of a server answer: the result code (0 success) and its message. Response
 * classes extend it and add their own {@link JsonField} fields.
 */
public class HttpResult {
    @JsonField("code")
    protected int code = -1;

    @JsonField("msg")
    protected String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
