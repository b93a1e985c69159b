/*
 * The recall flag is checked first, so a recalled message of any type becomes a RecallBubble.
 * Otherwise the type picks ImageBubble, TipBubble or TextBubble, and every unlisted type falls to
 * TextBubble. The list version keeps the input order, and the history version returns the same
 * bubbles. Each bubble reads its text from the payload anew on every getText call.
 */
package cn.velmeria.health.ui.msg.bubble;

import android.content.Context;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.manager.msg.MsgPayload;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the bubble of a message by its type: 1 text and 3 long text (their text), 2 picture,
 * 101 the inquiry (the condition), 8 and 102 tips in the middle; a recalled message ("isr" 1)
 * becomes a recall notice.
 */
public class BubbleContentFactory {

    public static BubbleContent createBubbleContent(MsgInfo info) {
        // This comes before the type check, so a recalled picture shows the recall notice instead
        // of the picture.
        if (info.getMsgPayload().getInt("isr") == 1) {
            return new RecallBubble(info);
        }
        switch (info.getMsgType()) {
            case 2:
                return new ImageBubble(info);
            case 8:
            case 102:
                return new TipBubble(info);
            // Any type not listed, including 1, 3 and 101, shows the payload's "c" text.
            default:
                return new TextBubble(info);
        }
    }

    public static List<BubbleContent> createBubbleContent(List<MsgInfo> list) {
        List<BubbleContent> bubbles = new ArrayList<>();
        for (MsgInfo info : list) {
            bubbles.add(createBubbleContent(info));
        }
        return bubbles;
    }

    /** The bubbles of a finished inquiry's history (read only, as the session shows them). */
    public static List<BubbleContent> createInquiryHistoryBubble(List<MsgInfo> list) {
        return createBubbleContent(list);
    }

    static class TextBubble extends BubbleContent {
        TextBubble(MsgInfo info) {
            super(info);
        }

        @Override
        public CharSequence getText(Context context) {
            return getMsgInfo().getMsgPayload().getString("c");
        }
    }

    static class ImageBubble extends BubbleContent {
        ImageBubble(MsgInfo info) {
            super(info);
        }

        @Override
        public CharSequence getText(Context context) {
            MsgPayload payload = getMsgInfo().getMsgPayload();
            String image = payload.getString("img");
            // When "img" is empty, the first entry of a non-empty "pl" array is used instead.
            if (image.isEmpty() && payload.getJSONArray("pl").length() > 0) {
                image = payload.getJSONArray("pl").optString(0);
            }
            return context.getString(R.string.msg_image_bubble, image);
        }
    }

    static class TipBubble extends BubbleContent {
        TipBubble(MsgInfo info) {
            super(info);
        }

        @Override
        public CharSequence getText(Context context) {
            String tip = getMsgInfo().getMsgPayload().getString("t");
            // An empty "t" falls back to the "c" text.
            return tip.isEmpty() ? getMsgInfo().getMsgPayload().getString("c") : tip;
        }

        @Override
        public boolean isCentered() {
            return true;
        }
    }
}
