/*
 * Fills news list rows for a BaseListAdapter: newView inflates a row and caches its child views in
 * a NewsViewHolder kept as the view's tag, and bindView reads that tag back to show one NewsInfo's
 * title, read count, date and image. Tapping a row opens the item through NewsManager and records
 * two click events, and the divider line is hidden on the last row.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.news.NewsInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.UMMobClickManager;
import cn.velmeria.health.manager.news.NewsManager;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

public class NewsAdapter extends BaseListAdapter<NewsInfo> {


    public NewsAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, final NewsInfo info, ViewGroup container) {
        View view = View.inflate(getContext(), R.layout.adapter_home_news, null);
        NewsViewHolder viewHolder = new NewsViewHolder();
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.scanCount = (TextView) view.findViewById(R.id.scan_count);
        viewHolder.time = (TextView) view.findViewById(R.id.time);
        viewHolder.image = (AsyncImageView) view.findViewById(R.id.image_avatar);
        viewHolder.divider = view.findViewById(R.id.news_divider_line);
        viewHolder.layout = (LinearLayout) view.findViewById(R.id.linearLayout);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, final int position, final NewsInfo info) {
        // The tag is the holder set in newView, so this cast holds only for views that newView
        // created.
        final NewsViewHolder viewHolder = (NewsViewHolder) view.getTag();
        viewHolder.title.setText(info.getTitle());
        viewHolder.scanCount.setText(String.valueOf(info.getReadCount()));
        // getTime is taken as seconds; casting to long before multiplying keeps the product from
        // overflowing int, e.g. 1500000000 * 1000 is far past the int range.
        viewHolder.time.setText(DateUtils.millisecondToDate((long) info.getTime() * 1000));
        loadNewsImage(viewHolder.image, info.getImageUrl());
        // A new listener replaces the old one on each bind, so a reused row always opens the
        // NewsInfo it now shows.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HApplication.getInstance().getManager(NewsManager.class).goToNewsWeb(getContext(), info);
                CommonUtils.sendClickCount(1, String.valueOf(info.getId()));
                HApplication.getInstance().getManager(UMMobClickManager.class).onEvent("knowledge", info.getTitle());
            }
        });
        // Only the final row hides its divider; the else branch restores it because rows are
        // reused across positions.
        if (position == getCount() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    private void loadNewsImage(AsyncImageView image, String url) {
        // Takes the text after the last slash as the cache file name, e.g. "img/a.jpg" gives
        // "a.jpg"; a url with no slash gives lastIndexOf -1, so the whole url is used. url must
        // not be null.
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        image.loadImage(HApplication.getInstance().getManager(SdManager.class).getKnowledgeImgPath() + fileName, url);
    }


    class NewsViewHolder {
        TextView title;
        TextView scanCount;
        View divider;
        TextView time;
        AsyncImageView image;
        LinearLayout layout;
    }

}
