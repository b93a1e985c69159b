package cn.velmeria.health.manager.msg.sender;

import org.json.JSONException;
import org.json.JSONObject;

/** A picture message (type 2): payload "img" the picture's file name in the inquiry's picture folder. */
public class ImageMsgSender extends MsgSender {
    private final String imageName;

    public ImageMsgSender(long inquiryId, String imageName) {
        super(inquiryId);
        this.imageName = imageName;
    }

    @Override
    int getMsgType() {
        return 2;
    }

    @Override
    void fillPayload(JSONObject payload) throws JSONException {
        payload.put("img", imageName);
    }
}
