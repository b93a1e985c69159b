/*
 * startActivity packs the picture list, the start position and the inquiry id into the intent.
 * onCreate reads the list back and feeds it to a PagerAdapter that builds one AsyncImageView per
 * page. A page listener keeps the index label in step with the pager. A missing list becomes an
 * empty one, so the pager has no pages and the label reads "1/0".
 */
package cn.velmeria.health.ui.msg.photobroswer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures of an inquiry, one a page, opened at the tapped one; the page number shows
 * as "n/total" and a tap on a picture closes the browser.
 */
public class ImageBrowserActivity extends BaseActivity {
    private static final String KEY_IMAGES = "key_images";
    private static final String KEY_POSITION = "key_position";
    private static final String KEY_INQUIRY_ID = "key_inquiry_id";

    private List<ImageBrowserInfo> images;
    private TextView indexText;

    /**
     * The list travels as a Serializable extra, so ImageBrowserInfo has to stay Serializable;
     * position is the zero-based page to open.
     */
    public static void startActivity(Context context, ArrayList<ImageBrowserInfo> images, int position, long inquiryId) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putExtra(KEY_IMAGES, images);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_INQUIRY_ID, inquiryId);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        // Reads back the ArrayList written by startActivity.
        images = (List<ImageBrowserInfo>) getIntent().getSerializableExtra(KEY_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }
        indexText = (TextView) findViewById(R.id.image_browser_index);
        ViewPager pager = (ViewPager) findViewById(R.id.image_browser_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The pages are the image views themselves, since instantiateItem returns them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a new view, which destroyItem removes when the pager drops that
                // page.
                AsyncImageView image = new AsyncImageView(container.getContext());
                image.loadUrlImage(images.get(position).url);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = getIntent().getIntExtra(KEY_POSITION, 0);
        pager.setCurrentItem(position);
        // The label is also set directly, because selecting the page the pager already shows (page
        // 0 at start) raises no onPageSelected.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Turns the zero-based position into a one-based label; position 2 of 5 pictures reads
        // "3/5".
        indexText.setText((position + 1) + "/" + images.size());
    }
}
