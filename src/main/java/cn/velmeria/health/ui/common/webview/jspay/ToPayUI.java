package cn.velmeria.health.ui.common.webview.jspay;

import android.support.annotation.IntDef;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The pay pages' shared definitions: the visibilities a pay page's bottom bar may be given.
 */
public final class ToPayUI {

    @IntDef({View.VISIBLE, View.INVISIBLE, View.GONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewVisible {
    }

    private ToPayUI() {
    }
}
