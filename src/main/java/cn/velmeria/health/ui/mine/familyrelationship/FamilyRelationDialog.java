/*
 * A dialog that lists relation names and, when one is tapped, reports that relation to its
 * listener and closes. setData fills two lists in step, the RelationInfo objects and their names
 * in the adapter, so a tapped position picks the same relation from both.
 */
package cn.velmeria.health.ui.mine.familyrelationship;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.family.RelationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the family member's relation from the relations the server lists; the
 * listener gets the picked relation and the dialog closes.
 */
public class FamilyRelationDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(RelationInfo relationInfo);
    }

    /**
     * Kept parallel to the adapter's names, in the same order and of the same length; the click
     * handler relies on this to map a position back to a relation.
     */
    private final List<RelationInfo> relations = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private OnCompleteListener completeListener;

    public FamilyRelationDialog(Activity activity) {
        super(activity);
        setTitle(R.string.family_relation_dialog_title);
        // Backed by its own mutable list, so setData can clear it and add to it through the
        // adapter.
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (completeListener != null) {
                    completeListener.onComplete(relations.get(position));
                }
                // The dialog closes on every tap, even when no listener is set.
                dismiss();
            }
        });
        setContentView(listView);
    }

    /**
     * Replaces every shown relation. A null list leaves the dialog empty, and duplicate entries
     * are kept and shown twice.
     */
    public void setData(List<RelationInfo> relationInfos) {
        relations.clear();
        adapter.clear();
        if (relationInfos != null) {
            relations.addAll(relationInfos);
            for (RelationInfo info : relationInfos) {
                adapter.add(info.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }
}
