/*
 * Rebuilds a vertical stack of horizontal rows on each loadImgs call, up to three images per row
 * and nine in all. Each image loads its URL and reports its index to the click listener.
 */
package cn.velmeria.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.List;

/**
 * A nine-grid of pictures (up to three rows of three, in order); a tap on a picture reports its
 * position.
 */
public class JiuGongGeImageView extends LinearLayout {

    public interface OnImageClickListener {
        void onImageClick(int pos);
    }

    private static final int COLUMNS = 3;
    private static final int MAX = 9;

    private OnImageClickListener listener;

    public JiuGongGeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    /** Shows the pictures of the URLs (the first nine); none hides the grid. */
    public void loadImgs(List<String> urls) {
        removeAllViews();
        // Null or empty hides the grid; more than nine URLs keeps only the first nine.
        int count = urls == null ? 0 : Math.min(MAX, urls.size());
        setVisibility(count == 0 ? GONE : VISIBLE);
        // Images are 80dp square, with a gap of a tenth of that to the right and below: 160px and
        // 16px at density 2.
        int size = (int) (getResources().getDisplayMetrics().density * 80);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row opens at indexes 0, 3 and 6, so five URLs give rows of three and two.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            AsyncImageView image = new AsyncImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(0, 0, size / 10, size / 10);
            row.addView(image, params);
            image.loadUrlImage(urls.get(i));
            // The index is copied into a final local so each listener reports its own position.
            // The listener field is read at click time, so a later setter still applies.
            final int pos = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(pos);
                    }
                }
            });
        }
    }
}
