/*
 * Shows a fixed title above a square image fetched from a URL; the layout is built in code, so
 * callers only need to call showQrCode once the view exists.
 */
package cn.velmeria.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

/**
 * 分诊二维码：标题及从地址加载的二维码图片，到院后扫码分诊。
 */
public class TriageQRCodeView extends LinearLayout {
    private AsyncImageView qrCodeImage;

    public TriageQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(context);
        title.setText(R.string.custom_view_triage_qr_code_title);
        addView(title);
        qrCodeImage = new AsyncImageView(context);
        // 160 density-independent pixels converted to pixels; at density 2.0 the image box is 320
        // by 320 px, and the cast drops any fraction.
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        addView(qrCodeImage, new LayoutParams(size, size));
    }

    public void showQrCode(String url) {
        qrCodeImage.loadUrlImage(url);
    }
}
