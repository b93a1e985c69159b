package cn.velmeria.health.ui.home.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * The heading of a part of the doctor detail page (e.g. the evaluations): a title and, when there
 * is more to see, a "more" link that reports clicks to its listener.
 */
public class DoctorModuleHeaderView extends LinearLayout {

    private final TextView titleView;
    private final TextView moreView;

    public DoctorModuleHeaderView(Context context) {
        this(context, null);
    }

    public DoctorModuleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        moreView = new TextView(context);
        moreView.setText(R.string.doctor_detail_more);
        // The id that GZDoctorDetailUI's click switch names for the evaluations' "more".
        moreView.setId(R.id.gz_video_doc_detail_module_see_more);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(moreView);
        moreView.setVisibility(GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMoreState(boolean hasMore) {
        moreView.setVisibility(hasMore ? VISIBLE : GONE);
    }

    public void setOnMoreClickListener(OnClickListener listener) {
        moreView.setOnClickListener(listener);
    }
}
