/*
 * An auto-scrolling image banner. setBanner builds one page holding an AsyncImageView and one
 * radio dot for each BannerInfo, gives the pages to a ViewPager, and starts a 5-second timer when
 * there is more than one item. The timer and page selection drive each other: each tick advances
 * the pager, and the resulting page-selected event checks the matching dot and schedules the next
 * tick. A manual swipe restarts the wait the same way. Images load through disPlayImg, which
 * downloads a URL into the given directory on a cache miss.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.HomeBannerPagerAdapter;
import cn.velmeria.health.entity.home.BannerInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;
import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.util.CommonUtils;

import java.util.ArrayList;

public class BannerGalleryView extends LinearLayout {
    public static final String SHARE_PIC_URL = "pic_url";
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_CONTENT = "content";
    public static final String SHARE_PIC_REC = "pic_rec";
    public static final String SHARE_WEB_URL = "web_url";

    private Context context;
    ViewPager viewPager;
    RadioGroup pointGroup;
    /**
     * Message 0 is the only message used. It moves to the next page and wraps after the last one,
     * e.g. with 3 pages index 2 goes to 0.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int newIndex = viewPager.getCurrentItem() + 1;
            if (newIndex >= viewPager.getAdapter().getCount()) {
                newIndex = 0;
            }

            viewPager.setCurrentItem(newIndex);
            return false;
        }
    });

    public BannerGalleryView(Context context) {
        super(context);
    }

    public BannerGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public BannerGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.view_banner_gallery, this);
        viewPager = (ViewPager) v.findViewById(R.id.banner_viewPager);
        pointGroup = (RadioGroup) v.findViewById(R.id.banner_point_group);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                int index = 0;
                // Checks the dot whose index equals the new page; the RadioGroup then unchecks the
                // others.
                while (index < pointGroup.getChildCount()) {
                    if (index == arg0) {
                        ((RadioButton) pointGroup.getChildAt(index))
                                .setChecked(true);
                    }
                    index++;
                }

                // Removing and then resending keeps at most one pending tick, whether the change
                // came from the timer or from a swipe.
                stopBannerRefresh();
                startBannerRefresh();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * point is a drawable resource id drawn at the left of each dot, and type is the directory
     * prefix for cached images. Pending ticks and old dots are cleared first so each call starts
     * from an empty banner.
     */
    public void setBanner(ArrayList<BannerInfo> data, String type, final int point) {
        if (pointGroup == null || viewPager == null || data == null) {
            return;
        }

        handler.removeMessages(0);
        pointGroup.removeAllViews();
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            final BannerInfo info = data.get(i);
            String url = info.getImgUrl();
            View view = View.inflate(context, R.layout.view_banner_item, null);
            AsyncImageView img = (AsyncImageView) view.findViewById(R.id.img);
            disPlayImg(img, type, url);

            RadioButton rab = (RadioButton) View.inflate(getContext(), R.layout.view_home_banner_point, null);
            rab.setCompoundDrawablesWithIntrinsicBounds(point, 0, 0, 0);
            // The 3 dp gap is converted to pixels for the screen density.
            rab.setPadding(CommonUtils.dipToPx(getContext(), 3), 0, 0, 0);
            pointGroup.addView(rab);
            views.add(view);
            img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        viewPager.setAdapter(new HomeBannerPagerAdapter(views));
        // The pager starts at page 0 after setAdapter, so the first dot is checked to match it.
        if (pointGroup.getChildCount() > 0) {
            ((RadioButton) pointGroup.getChildAt(0)).setChecked(true);
        }
        // A single banner never auto-scrolls.
        if (data.size() > 1) {
            startBannerRefresh();

        }
    }


    /**
     * Does not clear a pending tick, so calling it twice queues two; calling stopBannerRefresh
     * first avoids that.
     */
    public void startBannerRefresh() {
        handler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    public void stopBannerRefresh() {
        handler.removeMessages(0);
    }


    /**
     * The local file is type followed by the name SdManager takes from the URL. AsyncImageView
     * passes that same path to handlerDownload as localPath, so the download lands where the
     * decode reads. The banner background serves as both the loading and the failure image.
     */
    public void disPlayImg(AsyncImageView img, String type, final String url) {
        final String fileName = SdManager.getFileName(url);
        final String path = type + fileName;
        final AsyncImageView.ImgLoadParams params = new AsyncImageView.ImgLoadParams(path);
        params.setLoadingDrawable(getResources().getDrawable(R.drawable.common_banner_default_background));
        params.setLoadfailDrawable(getResources().getDrawable(R.drawable.common_banner_default_background));
        params.setDiskCacheEnable(true);

        params.setDownloadHandler(new ImgLoader.DownloadHandler() {
            @Override
            public boolean handlerDownload(String localPath) {
                return new UrlDownloadAdapter(url, localPath).download();
            }
        });

        img.loadImage(params);
    }
}
