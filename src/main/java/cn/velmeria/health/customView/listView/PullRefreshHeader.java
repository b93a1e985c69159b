/*
 * A pull-down header. The caller sets its visible height through setVisibilityHeight, resizing the
 * inflated container, which starts at height 0 and is bottom-aligned. Three states switch the
 * title text and which icons show. In the init and release states, the top icon scales and the
 * bottom icon slides and fades in proportion to the pulled height. The refreshing state shows a
 * looping frame animation instead. getContentHeight is the reference height that counts as a full
 * pull.
 */
package cn.velmeria.health.customView.listView;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.util.CommonUtils;

public class PullRefreshHeader extends LinearLayout {

    /**
     * 初始状态，只会在初始状态、刷新结束的时候出现
     */
    public static final int STATE_INIT = 0;
    /**
     * 准备刷新的时候，既图形发生了迁移变化，但是还没有松手
     */
    public static final int STATE_RELEASE_REFRESH = 1;
    /**
     * 正在刷新
     */
    public static final int STATE_REFRESHING = 2;

    /**
     * Inflated header layout; its LayoutParams height is the header's visible height.
     */
    private View container;
    private TextView titleView;
    private int initTextRes = R.string.refresh_pull_to_refresh;
    private int releaseTextRes = R.string.refresh_release_to_refresh;
    private int refreshingTextRes = R.string.refresh_refreshing;

    private ImageView iconView, iconTop, iconBottom;
    private AnimationDrawable frameAnimation;
    /**
     * Starts as STATE_INIT, so a first setState(STATE_INIT) is skipped and the layout's own text
     * stays.
     */
    private int state = STATE_INIT;

    public PullRefreshHeader(Context context) {
        super(context);

        initView();
    }

    public View getContainer() {
        return container;
    }

    private void initView() {
        container = LayoutInflater.from(getContext()).inflate(R.layout.refresh_listview_header, null);
        titleView = (TextView) container.findViewById(R.id.refresh_header_textview);
        iconTop = (ImageView) container.findViewById(R.id.refresh_header_icon_top);
        iconBottom = (ImageView) container.findViewById(R.id.refresh_header_icon_bottom);
        iconView = (ImageView) container.findViewById(R.id.refresh_header_icon);

        // Five frames of 70 ms each, looping: one 350 ms cycle.
        frameAnimation = new AnimationDrawable();
        frameAnimation.addFrame(loadFrame(R.drawable.ic_pull_refresh_1), 70);
        frameAnimation.addFrame(loadFrame(R.drawable.ic_pull_refresh_2), 70);
        frameAnimation.addFrame(loadFrame(R.drawable.ic_pull_refresh_3), 70);
        frameAnimation.addFrame(loadFrame(R.drawable.ic_pull_refresh_4), 70);
        frameAnimation.addFrame(loadFrame(R.drawable.ic_pull_refresh_5), 70);
        frameAnimation.setOneShot(false);
        iconView.setImageDrawable(frameAnimation);

        // Pivot at the top-left corner, so scaling grows the icon out from that corner.
        iconTop.setPivotX(0);
        iconTop.setPivotY(0);

        // 设置高度为0
        setGravity(Gravity.BOTTOM);
        // Zero initial height with bottom gravity keeps the content anchored to the bottom while
        // the height grows.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        container.setOnClickListener(new HeaderClickListener(this));
    }

    private Drawable loadFrame(int res) {
        return getResources().getDrawable(res);
    }

    public void setState(int state) {
        // Repeated calls with the same state are ignored, so a running animation is not restarted.
        if (state == this.state)
            return;

        switch (state) {
            case STATE_INIT:
                titleView.setText(initTextRes);
                iconView.setVisibility(GONE);
                iconBottom.setVisibility(VISIBLE);
                iconTop.setVisibility(VISIBLE);
                frameAnimation.stop();
                break;
            case STATE_RELEASE_REFRESH:
                titleView.setText(releaseTextRes);
                iconView.setVisibility(GONE);
                iconBottom.setVisibility(VISIBLE);
                iconTop.setVisibility(VISIBLE);
                frameAnimation.stop();
                break;
            case STATE_REFRESHING:
                titleView.setText(refreshingTextRes);
                iconView.setVisibility(VISIBLE);
                iconBottom.setVisibility(GONE);
                iconTop.setVisibility(GONE);
                // Stopping first lets start begin again from the first frame even if the animation
                // was already running.
                frameAnimation.stop();
                frameAnimation.start();
                break;
            default:
                break;
        }

        this.state = state;
    }

    public int getContentHeight() {
        // TODO 固定高度
        return CommonUtils.dipToPx(getContext(), 60.0F);
    }

    public int getVisibilityHeight() {
        // Reflects the last layout pass, so it can lag behind a height just passed to
        // setVisibilityHeight.
        return container.getHeight();
    }

    public void setVisibilityHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);

        // 在初始状态，同样也会有动画效果的
        if (state == STATE_INIT || state == STATE_RELEASE_REFRESH) {
            // Progress is height over the full content height, capped at 1. If getContentHeight
            // returns 180: a height of 90 gives scale 0.5, a 90px downward shift and alpha 0.125.
            // A height of 240 is capped at 180, giving scale 1, no shift and alpha 1. The
            // container keeps the uncapped height set above.
            int totalHeight = getContentHeight();
            height = Math.min(height, totalHeight);
            float per = (float) height / totalHeight;

            iconTop.setScaleX(per);
            iconTop.setScaleY(per);

            iconBottom.setTranslationY(totalHeight - height);
            iconBottom.setAlpha(per * per * per);
        }

    }

}
