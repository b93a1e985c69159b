/*
 * Lays out home-screen function entries as a grid of equal cells, rows cells across each line,
 * each cell's height being scale times its width. onMeasure and onLayout share
 * calculateColumnWidth so measured and placed sizes match, and the view's height grows with the
 * number of lines. setHomeFunctionInfos rebuilds the children from a list of HomeFunctionInfo
 * using one of two item layouts, and each child's tap reports a click through UMMobClickManager
 * and starts the entry's target through HomeDataManager.
 */
package cn.velmeria.health.ui.home.homesub.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.UMMobClickManager;
import cn.velmeria.health.manager.home.HomeDataManager;
import cn.velmeria.health.manager.home.model.HomeFunctionInfo;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.List;

/**
 * 首页功能点
 */
public class HomeFunctionView extends ViewGroup {

    private int horizontalPadding;
    private int verticalPadding;
    private int rows = 4;
    private float scale = 0.9f;

    public HomeFunctionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeFunctionView(Context context) {
        this(context, null);
    }

    public HomeFunctionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index within the HomeFunctionView styleable; defaults are 0
        // padding, 4 cells per line and scale 0.9, and the TypedArray is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeFunctionView);
        setContentHorizontalPadding(a.getDimensionPixelSize(0, 0));
        setContentVerticalPadding(a.getDimensionPixelSize(2, 0));
        setContentRows(a.getInt(1, 4));
        setScale(a.getFloat(3, 0.9f));
        a.recycle();

    }

    private void setContentHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    private void setContentVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    private void setContentRows(int rows) {
        this.rows = rows;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width with the same formula as onMeasure, so children land in cells of
        // the size they were measured at.
        int w = calculateColumnWidth(getWidth());
        int h = (int) (w * scale);
        // Number of lines, rounded up: 6 children with rows 4 gives ceil(1.5) = 2.
        double columns = Math.ceil((float) getChildCount() / rows);
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                // Children fill lines left to right, so child index = rows * line + cell; a short
                // last line leaves its trailing cells empty.
                int index = rows * i + j;
                if (index < getChildCount()) {
                    View view = getChildAt(index);
                    int top = (i * h) + getPaddingTop() + (verticalPadding * i);
                    int left = getPaddingLeft() + (j * w) + (horizontalPadding * j);
                    int right = left + w;
                    int bottom = top + h;
                    view.layout(left, top, right, bottom);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int w = calculateColumnWidth(viewWidth);
        int h = (int) (w * scale);

        for (int i = 0; i < getChildCount(); i++) {
            // Each child is forced to exactly one cell's size regardless of its own layout params.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        double columns = Math.ceil((float) getChildCount() / rows);
        // Height is lines times cell height plus top and bottom padding plus verticalPadding
        // between lines; with no children only the padding remains. E.g. cells 229 high, 2 lines,
        // verticalPadding 10 give 2 * 229 + 10 plus padding.
        int viewHeight = columns > 0 ? (int) (columns * h + getPaddingTop() + getPaddingBottom() + ((columns - 1) * verticalPadding))
                : getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private int calculateColumnWidth(int viewWidth) {
        // Splits the inner width, minus the gaps between cells, evenly: width 1080, no padding,
        // rows 4 and horizontalPadding 20 give (1080 - 60) / 4 = 255, and scale 0.9 then gives a
        // cell height of 229.
        return (viewWidth - getPaddingLeft() - getPaddingRight() - ((rows - 1) * horizontalPadding)) / rows;
    }

    public void setHomeFunctionInfos(List<HomeFunctionInfo> infos, boolean isImageTop) {
        // Old children are removed first, so each call replaces the grid's contents.
        removeAllViews();
        int size = infos.size();
        int page = size % rows;
        for (int i = 0; i < size; i++) {
            final HomeFunctionInfo info = infos.get(i);
            View view;
            TextView titleTextView;
            AsyncImageView imageView;

            if (isImageTop) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_home_top_fuction_item, this, false);
                titleTextView = (TextView) view.findViewById(R.id.top_function_title);
                imageView = (AsyncImageView) view.findViewById(R.id.top_function_image);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.view_home_fuction_item, this, false);
                titleTextView = (TextView) view.findViewById(R.id.text_content);
                LinearLayout clickArea = (LinearLayout) view.findViewById(R.id.click_area);
                // index marks where the last line starts: items before it get the bottom-line
                // background, the last line gets the plain one. Size 6, rows 4: page 2, index 4;
                // size 8: page 0, so index is 8 - 4 = 4 as well.
                int index = size - page;
                if (page == 0) {
                    index -= rows;
                }
                if (i < index) {
                    clickArea.setBackgroundResource(R.drawable.bg_only_bottom_line_selector);
                } else {
                    clickArea.setBackgroundResource(R.drawable.common_background);
                }
                imageView = (AsyncImageView) view.findViewById(R.id.image);
            }
            imageView.loadUrlImage(info.getImageUrl());
            titleTextView.setText(info.getTitle());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HApplication.getInstance().getManager(UMMobClickManager.class).onHomeClick("function", info.getTitle());
                    HApplication.getInstance().getManager(HomeDataManager.class)
                            .startActivity(info.getJumpType(), info.getAppCoulume(), info.getContenet(), getContext());
                }
            });
            addView(view);
        }

        // Triggers a new measure and layout pass so the height follows the new child count.
        requestLayout();
    }

    /**
     * Defaults isImageTop to false, so items use the view_home_fuction_item layout with its line
     * backgrounds.
     */
    public void setHomeFunctionInfos(List<HomeFunctionInfo> infos) {
        setHomeFunctionInfos(infos, false);
    }
}
