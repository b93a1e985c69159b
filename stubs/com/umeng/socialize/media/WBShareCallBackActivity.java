// Stand-in for the Umeng social SDK (com.umeng.socialize): the screen Weibo returns to after a
// share. Weibo is not installed here, so a share goes to its web page, which the user leaves: this
// screen, opened as the app's own subclass (wxapi.WBShareActivity), hands the waiting share its
// cancel and closes. Not the vendor's code.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WBShareCallBackActivity extends Activity {

    /** The Weibo share waiting for its answer (set by ShareAction). */
    private static UMShareListener waiting;

    public static void await(UMShareListener listener) {
        waiting = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMShareListener listener = waiting;
        waiting = null;
        if (listener != null) {
            listener.onCancel(SHARE_MEDIA.SINA);
        }
        finish();
    }
}
