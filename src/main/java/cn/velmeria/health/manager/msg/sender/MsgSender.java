/*
 * Each subclass gives a type and fills a payload, and start() puts them with the inquiry id into a
 * new MsgInfo and hands it to the application's MsgManager.
 */
package cn.velmeria.health.manager.msg.sender;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.manager.msg.MsgManager;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends one message of the user to an inquiry's session: its type and payload make the message. */
abstract class MsgSender {
    private final long inquiryId;

    MsgSender(long inquiryId) {
        this.inquiryId = inquiryId;
    }

    abstract int getMsgType();

    abstract void fillPayload(JSONObject payload) throws JSONException;

    public void start() {
        JSONObject payload = new JSONObject();
        try {
            fillPayload(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MsgInfo info = new MsgInfo();
        info.setInquiryId(inquiryId);
        info.setMsgType(getMsgType());
        info.setContent(payload.toString());
        // The manager is looked up at send time through the application singleton.
        HApplication.getInstance().getManager(MsgManager.class).sendMsg(info);
    }
}
