/*
 * Feeds the app-start guide pager one full-screen image per drawable resource id in the given
 * list. instantiateItem builds a center-cropped ImageView, attaches it and returns it as the
 * page's key. destroyItem removes that view again.
 */
package cn.velmeria.health.ui.appstart;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页适配器：每页一张图片
 */
public class AppStartGuideAdapter extends PagerAdapter {

    private final Context context;
    private final List<Integer> pages;

    public AppStartGuideAdapter(Context context, List<Integer> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the ImageView itself, so a view belongs to a page only when it is that
        // same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(pages.get(position));
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
