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
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

/**
 * Rows of a video news tab: the title, the cover in the row's screen (where the shared player is
 * put while the row plays), the read count and the points it costs. A tap on the screen plays the
 * video, a tap on the title opens its page; a row that is recycled stops the playing video.
 */
public class VideoAdapter extends BaseListAdapter<NewsInfo> {

    private final OnVideoItemClickListener itemClickListener;
    private final OnVideoItemClickListener detailClickListener;
    private final StopVideoListener stopVideoListener;

    public VideoAdapter(Context context, OnVideoItemClickListener itemClickListener,
                        OnVideoItemClickListener detailClickListener, StopVideoListener stopVideoListener) {
        super(context);
        this.itemClickListener = itemClickListener;
        this.detailClickListener = detailClickListener;
        this.stopVideoListener = stopVideoListener;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, NewsInfo item, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_news_video, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.scanCount = (TextView) view.findViewById(R.id.scan_count);
        holder.integral = (TextView) view.findViewById(R.id.video_integral);
        holder.screen = (LinearLayout) view.findViewById(R.id.video_screen);
        holder.cover = (AsyncImageView) view.findViewById(R.id.image_avatar);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(final View view, final int position, NewsInfo info) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The player may sit in this recycled row, showing another video.
        if (holder.screen.getChildCount() > 1) {
            stopVideoListener.stopVideo();
        }
        holder.title.setText(info.getTitle());
        holder.scanCount.setText(String.valueOf(info.getReadCount()));
        holder.integral.setText(info.getIntegral() == 0 || info.getExchangState() == 1 ? ""
                : String.valueOf(info.getIntegral()));
        String url = info.getImageUrl();
        if (url != null && url.length() > 0) {
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            holder.cover.loadImage(HApplication.getInstance().getManager(SdManager.class).getKnowledgeImgPath() + fileName, url);
        }
        holder.screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(view, position);
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailClickListener.onItemClick(view, position);
            }
        });
    }

    public static class ViewHolder {
        public TextView title;
        public TextView scanCount;
        public TextView integral;
        public AsyncImageView cover;
        /** Holds the cover and, while this row plays, the shared player. */
        public LinearLayout screen;
    }

    public interface OnVideoItemClickListener {
        void onItemClick(View item, int position);
    }

    public interface StopVideoListener {
        void stopVideo();
    }
}
