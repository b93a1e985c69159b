package cn.velmeria.health.ui.adapter;

import android.content.Context;

/**
 * The name the evaluation list screen uses for the doctor evaluation rows; the rows are
 * {@link VideoDocEvaluateAdapter}'s.
 */
public class VideoDocEvaluateListAdapter extends VideoDocEvaluateAdapter {

    public VideoDocEvaluateListAdapter(Context context) {
        super(context);
    }
}
