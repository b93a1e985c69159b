package cn.velmeria.health.ui.mine.inquiry;

import android.content.Context;

import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.inquiry.VideoInquiryInfo;
import cn.velmeria.health.manager.av.inquiry.GetVideoInquiryDetailRequester;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * The video inquiry detail under the name the video record adapter uses: the inquiry is read by
 * its id and shown on VideoInquiryDetailUI, the program's detail page; a failure is shown as a
 * toast.
 */
public final class VideoInquiryDetailActivity {

    private VideoInquiryDetailActivity() {
    }

    public static void startActivity(final Context context, String inquiryId) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showIndeterminateProgressDialog();
        }
        new GetVideoInquiryDetailRequester(inquiryId, new OnResultListener<VideoInquiryInfo>() {
            @Override
            public void onResult(int code, VideoInquiryInfo info) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissIndeterminateProgressDialog();
                }
                if (code == 0 && info != null) {
                    VideoInquiryDetailUI.startActivity(context, info);
                } else {
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }
}
