/*
 * Fills a ViewPager with one full-size image page per doctor in the list given to setBanner, and
 * lays a row of point images along the bottom, one per doctor. The pager's page change listener
 * moves the selected point along with the page. Tapping a page's image opens the detail screen for
 * that page's doctor. Images load through AsyncImageView into a file under the given directory,
 * named after the URL's hash.
 */
package cn.velmeria.health.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velmeria.health.entity.doctor.GZDoctor;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.util.AddTaskJsonUtils;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The banner of the inquiry doctor list: one page per banner doctor showing the doctor's banner
 * picture (kept in the given directory), with a row of points marking the page shown. A page
 * opens that doctor's detail.
 */
public class DoctorListBanner extends FrameLayout {

    private final ViewPager pager;
    private final LinearLayout points;
    /**
     * Copy of the last list passed to setBanner; the adapter reads it, so it stays in step with
     * the points.
     */
    private final List<GZDoctor> doctors = new ArrayList<>();

    public DoctorListBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        points = new LinearLayout(context);
        points.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(points, params);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }
        });
    }

    /**
     * An empty list gives no points and no pages. Each call replaces both the points and the
     * adapter.
     */
    public void setBanner(final List<GZDoctor> banner, final String imgDir, int pointSelector, final InquiryFrom inquiryFrom) {
        doctors.clear();
        doctors.addAll(banner);
        points.removeAllViews();
        // Points are 6dp square, with half that as side gaps and the full size above and below. At
        // density 2 that is 12px points, 6px sides and 12px top and bottom.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < doctors.size(); i++) {
            ImageView point = new ImageView(getContext());
            point.setImageResource(pointSelector);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            points.addView(point, lp);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return doctors.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final GZDoctor doctor = doctors.get(position);
                AsyncImageView image = new AsyncImageView(getContext());
                String url = doctor.getBannerImg();
                // The cache name is the hex form of the URL's hashCode under imgDir, so the same
                // URL always maps to the same file. getBannerImg must not be null here.
                image.loadImage(imgDir + File.separator + Integer.toHexString(url.hashCode()), url);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // doctor is captured per page, so each page opens its own doctor.
                        GZDoctorDetailUI.startActivity(getContext(), doctor.getDocId(), AddTaskJsonUtils.getHomeVideoJson(), inquiryFrom);
                    }
                });
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Marks the first point to match the pager's first page, before any page change is
        // reported.
        selectPoint(0);
    }

    /**
     * The selected state picks the selected look from pointSelector. A position out of range
     * leaves every point unselected.
     */
    private void selectPoint(int position) {
        for (int i = 0; i < points.getChildCount(); i++) {
            points.getChildAt(i).setSelected(i == position);
        }
    }
}
