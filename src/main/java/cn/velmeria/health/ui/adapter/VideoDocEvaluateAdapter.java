/*
 * Binds one patient evaluation per list row. newView inflates the row layout, and bindView writes
 * the user name, score, tags, content and formatted date into it. bindView then sets a row click
 * that hands that row's evaluation to the registered listener.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.doctor.CommentInfo;
import cn.velmeria.health.util.DateUtils;

/**
 * Patients' evaluations of a doctor: who, the score, the tags, the text and the date. A row reports
 * its evaluation to the listener.
 */
public class VideoDocEvaluateAdapter extends BaseListAdapter<CommentInfo> {

    public interface OnEvaluateClickListener {
        void onClick(CommentInfo info);
    }

    /**
     * Optional, and null until setOnEvaluateClickListener is called; while it is null, row taps do
     * nothing.
     */
    private OnEvaluateClickListener listener;

    public VideoDocEvaluateAdapter(Context context) {
        super(context);
    }

    public void setOnEvaluateClickListener(OnEvaluateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, CommentInfo item, ViewGroup parent) {
        return inflater.inflate(R.layout.item_video_doc_evaluate, parent, false);
    }

    @Override
    public void bindView(View view, int position, final CommentInfo info) {
        ((TextView) view.findViewById(R.id.item_video_doc_evaluate_name)).setText(info.getUserName());
        ((RatingBar) view.findViewById(R.id.item_video_doc_evaluate_score)).setRating(info.getScore());
        ((TextView) view.findViewById(R.id.item_video_doc_evaluate_tags)).setText(info.getTags());
        ((TextView) view.findViewById(R.id.item_video_doc_evaluate_content)).setText(info.getContent());
        ((TextView) view.findViewById(R.id.item_video_doc_evaluate_date)).setText(DateUtils.formatMillisecondToSlashDate(info.getInsertDt()));
        // A new click listener is set on every bind and replaces the one from the row's earlier
        // item, so a reused row view reports the item it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the row is clicked, not when it is bound, so a
                // listener set after rows are bound still gets taps.
                if (listener != null) {
                    listener.onClick(info);
                }
            }
        });
    }
}
