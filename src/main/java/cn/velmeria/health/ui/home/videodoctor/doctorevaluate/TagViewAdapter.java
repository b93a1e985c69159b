/*
 * Feeds tag entries into a CommonTagView, drawing each as a text label whose background and text
 * color follow the entry's status, and forwards clicks to an OnTagClickListener. A click on an
 * unchecked tag calls addTag and a click on a checked tag calls removeTag. The adapter never
 * changes a status itself, so the caller updates entries through changeItem or changeList before
 * the tags are drawn again.
 */
package cn.velmeria.health.ui.home.videodoctor.doctorevaluate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.view.CommonTagView;

import java.util.List;

public class TagViewAdapter implements CommonTagView.CommonTagViewAdapter {

    private Context context;

    private List<TagViewInfo> tagList;

    private OnTagClickListener tagClickListener;

    public TagViewAdapter(Context context, List<TagViewInfo> tagList) {
        this.context = context;
        this.tagList = tagList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero tags, but getItem and getView index the list directly and so
        // expect it to be set.
        return tagList == null ? 0 : tagList.size();
    }

    @Override
    public TagViewInfo getItem(int position) {
        return tagList.get(position);
    }

    @Override
    public View getView(View convertView, int position, CommonTagView parent) {
        // A recycled view is reused as it is, so every bind must reset the text, the style and the
        // click listener below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_commet_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.contentView);
        TagViewInfo tagInfo = tagList.get(position);
        textView.setText(tagInfo.getTagName());
        applyTagStyle(textView, tagInfo.getStatus());

        // The handler keeps this bind's TagViewInfo, so after changeItem swaps the entry, clicks
        // still read the old object until getView runs again. The listener field is read at click
        // time, so setting it after binding still works. Statuses other than 0 or 1 trigger no
        // callback.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagInfo.getStatus() == TagViewInfo.TAG_STATUS_UNCHECKED) {
                    if (tagClickListener != null) {
                        tagClickListener.addTag(v, position, tagInfo);
                    }
                } else if (tagInfo.getStatus() == TagViewInfo.TAG_STATUS_CHECKED) {
                    if (tagClickListener != null) {
                        tagClickListener.removeTag(v, position, tagInfo);
                    }
                }
            }
        });
        return convertView;
    }

    private void applyTagStyle(TextView textView, int status) {
        switch (status) {
            case TagViewInfo.TAG_STATUS_CHECKED:
                textView.setBackgroundResource(R.drawable.bg_tag_checked);
                textView.setTextColor(context.getResources().getColor(R.color.common_green_normal));
                break;
            case TagViewInfo.TAG_STATUS_UNCHECKED:
                textView.setBackgroundResource(R.drawable.bg_tag_unchecked);
                textView.setTextColor(context.getResources().getColor(R.color.tag_view_unchecked));
                break;
            // Any other status is drawn like an unchecked tag.
            default:
                textView.setBackgroundResource(R.drawable.bg_tag_unchecked);
                textView.setTextColor(context.getResources().getColor(R.color.tag_view_unchecked));
                break;
        }
    }

    /**
     * Replaces every entry whose tag name equals the given one, not just the first, and matches by
     * name rather than by id. Nothing is redrawn here.
     */
    public void changeItem(TagViewInfo item) {
        for (int i = 0; i < tagList.size(); i++) {
            if (tagList.get(i).getTagName().equals(item.getTagName())) {
                tagList.set(i, item);
            }
        }
    }

    public void changeList(List<TagViewInfo> tagList) {
        this.tagList = tagList;
    }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public interface OnTagClickListener {

        void addTag(View view, int position, TagViewInfo tagInfo);

        void removeTag(View view, int position, TagViewInfo tagInfo);
    }
}
