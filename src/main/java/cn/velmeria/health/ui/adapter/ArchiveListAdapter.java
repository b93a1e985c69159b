/*
 * Each recycled view gets one holder of five views, built once, and bindView refills it from each
 * PatientInfo. The set of news ids is kept apart from the items, so adding, removing or replacing
 * ids only redraws the list through notifyDataSetChanged. Ids are compared as strings: bindView
 * turns the numeric patient id into its decimal text before the lookup.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's family members (archives): avatar, name, relation and the default mark; on the plain
 * archive list (ui type 1) a "new" label marks the members whose archive has unseen news.
 */
public class ArchiveListAdapter extends BaseListAdapter<PatientInfo> {
    private final int uiType;
    /**
     * These are patient ids held as strings in a set. Adding the same id twice keeps one entry,
     * and removing an absent id does nothing.
     */
    private final Set<String> newLabelIds = new HashSet<>();

    public ArchiveListAdapter(Context context, int uiType) {
        super(context);
        this.uiType = uiType;
    }

    public void addNewLabel(String patientId) {
        newLabelIds.add(patientId);
        notifyDataSetChanged();
    }

    public void removeNewLabel(String patientId) {
        newLabelIds.remove(patientId);
        notifyDataSetChanged();
    }

    /** The members with news are exactly these. */
    public void updateNewLabel(List<String> patientIds) {
        newLabelIds.clear();
        newLabelIds.addAll(patientIds);
        notifyDataSetChanged();
    }

    @Override
    public View newView(LayoutInflater inflater, int position, PatientInfo item, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_archive_list, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (AsyncImageView) view.findViewById(R.id.item_archive_avatar);
        holder.name = (TextView) view.findViewById(R.id.item_archive_name);
        holder.relation = (TextView) view.findViewById(R.id.item_archive_relation);
        holder.defaultMark = (TextView) view.findViewById(R.id.item_archive_default);
        holder.newLabel = (TextView) view.findViewById(R.id.item_archive_new_label);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, PatientInfo item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The same default avatar is set for both loading and failure before the URL load starts,
        // so it shows until the real picture arrives, and stays if the load fails.
        holder.avatar.setImageLoadingDrawable(getContext().getResources().getDrawable(item.getPatientDefaultAvatarRes()));
        holder.avatar.setImageLoadFailedDrawable(getContext().getResources().getDrawable(item.getPatientDefaultAvatarRes()));
        holder.avatar.loadUrlImage(item.getAvatarUrl());
        holder.name.setText(item.getName());
        holder.relation.setText(item.getRelationName());
        // Only an isDefault of exactly 1 shows the mark. Any other value hides it, which also
        // clears the mark left on a recycled row.
        holder.defaultMark.setVisibility(item.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
        // For example, with uiType 2 the label stays hidden even when id 42 is in the set as "42".
        boolean hasNews = uiType == 1 && newLabelIds.contains(String.valueOf(item.getId()));
        holder.newLabel.setVisibility(hasNews ? View.VISIBLE : View.GONE);
    }

    static class ViewHolder {
        AsyncImageView avatar;
        TextView name;
        TextView relation;
        TextView defaultMark;
        TextView newLabel;
    }
}
