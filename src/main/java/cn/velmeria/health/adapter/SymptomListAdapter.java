/*
 * Supplies symptom rows to a sticky-header list and a section index for fast scrolling. The
 * constructor sets only the inflater and rows; setData replaces the rows and adds the section
 * start positions, section names and per-row header texts read by getHeaderView, getHeaderId and
 * the SectionIndexer methods, so it must run before those are called. Rows are grouped under
 * headers by the first character of their header text.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.stickylist.StickyListHeadersAdapter;
import cn.velmeria.health.entity.SymptomInfo;

import java.util.ArrayList;

/**
 * 症状选择适配器
 */
public class SymptomListAdapter extends BaseAdapter implements SectionIndexer,StickyListHeadersAdapter {
    private LayoutInflater inflater;
    private ArrayList<SymptomInfo> symptoms;
    /**
     * Ascending list positions where each section starts, one per entry of sectionNames;
     * getSectionForPosition relies on the ascending order.
     */
    private int[] sectionPositions;
    private String[] sectionNames;
    /**
     * Indexed by row position, so it needs one entry per symptom.
     */
    private ArrayList<String> headerTexts;

    public SymptomListAdapter(Context mContext, ArrayList<SymptomInfo> symptoms) {
        inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.symptoms=symptoms;
    }
    public void setData(ArrayList<SymptomInfo> symptoms,int[] sectionPositions,String[] sectionNames,ArrayList<String> headerTexts){
        this.symptoms=symptoms;
        this.sectionPositions=sectionPositions;
        this.sectionNames=sectionNames;
        this.headerTexts=headerTexts;
    }
    @Override
    public int getCount() {
        return symptoms.size();
    }

    @Override
    public Object getItem(int position) {
        return symptoms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SymptomItemHolder symptomItemHolder=null;
        // A new row is inflated and its views looked up once, with the holder kept as the tag; a
        // recycled row gets its holder back from the tag.
        if (convertView==null){
            symptomItemHolder=new SymptomItemHolder();
            convertView=inflater.inflate(R.layout.item_symptom_list,parent,false);
            symptomItemHolder.text=(TextView) convertView.findViewById(R.id.symptom_item);
            symptomItemHolder.divider =  convertView.findViewById(R.id.in_line);
            convertView.setTag(symptomItemHolder);
        }else {
            symptomItemHolder=(SymptomItemHolder) convertView.getTag();
        }

        symptomItemHolder.text.setText(symptoms.get(position).getAppSymptomName());
        // Visibility is reset first because a recycled row may still have its divider hidden from
        // an earlier symptom; a symptom whose isDivider is true hides it.
        symptomItemHolder.divider.setVisibility(View.VISIBLE);
        if (symptoms.get(position).isDivider()){
            symptomItemHolder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SymptomHeaderHolder symptomHeaderHolder =null;
        if (convertView==null){
            symptomHeaderHolder= new SymptomHeaderHolder();
            convertView=inflater.inflate(R.layout.item_symptom_index,parent,false);
            symptomHeaderHolder.text=(TextView) convertView.findViewById(R.id.symptom_index);
            convertView.setTag(symptomHeaderHolder);
        }else {
            symptomHeaderHolder=(SymptomHeaderHolder) convertView.getTag();
        }
        CharSequence headerChar=headerTexts.get(position);
        symptomHeaderHolder.text.setText(headerChar);
        return convertView;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range indexes are clamped: with three sections, index 5 maps to section 2 and -1
        // to section 0.
        if (sectionIndex >= sectionPositions.length) {
            sectionIndex = sectionPositions.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionPositions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section before the first start greater than position: with starts {0,4,9},
        // position 6 stops at i=2 and returns 1, and position 12 finds none and returns the last
        // section, 2. A position before the first start returns -1.
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length-1;
    }

    @Override
    public Object[] getSections() {
        return sectionNames;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose header texts start with the same character share an id and so one header; an
        // empty header text throws StringIndexOutOfBoundsException.
        return headerTexts.get(position).charAt(0);
    }

    class SymptomItemHolder{
        TextView text;
        View divider;
    }
    class SymptomHeaderHolder{
        TextView text;
    }
}
