// Stand-in for the Umeng social SDK (com.umeng.socialize): a share thumbnail, from an address or a
// raw resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
