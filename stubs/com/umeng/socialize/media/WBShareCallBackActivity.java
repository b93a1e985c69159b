// Stand-in for the Umeng social SDK (com.umeng.socialize): the screen Weibo returns to after a
// share. Weibo is not installed here, so nothing ever returns to it; it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
