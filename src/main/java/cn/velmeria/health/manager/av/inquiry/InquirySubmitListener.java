package cn.velmeria.health.manager.av.inquiry;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Hears that a picture-and-text inquiry was submitted (0) or refused (1). */
public interface InquirySubmitListener {

    @IntDef({0, 1})
    @Retention(RetentionPolicy.SOURCE)
    @interface SubmitState {
    }

    void submitState(@SubmitState int state);
}
