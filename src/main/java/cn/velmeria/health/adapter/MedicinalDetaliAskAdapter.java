/*
 * Binds a list of drug question-and-answer entries into the content side of MenuBaseAdapter rows.
 * The caller passes the first list at construction and can swap it through setData, which triggers
 * a redraw. getContentView inflates a row or reuses one, keeps its text views in a ViewHolder
 * stored as the view tag, and writes the asker's details, the answering doctor's name and the
 * answer text.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.listView.MenuBaseAdapter;
import cn.velmeria.health.entity.DrugAskInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class description : 药品Ask的Item Adapter
 */
public class MedicinalDetaliAskAdapter extends MenuBaseAdapter {
   private Context context;
   private LayoutInflater inflater;
   private int listWidth = 0;
   private int listHeight = 0;
   private ArrayList<DrugAskInfo> askList;
   private HashMap<Integer, Integer> collectMap = new HashMap<Integer, Integer>();

   /**
    * The caller's list is stored by reference, so changes the caller makes to it show on the next
    * refresh.
    */
   public MedicinalDetaliAskAdapter(Context context, ArrayList<DrugAskInfo> drugAskInfos) {
      super(context);
      this.context = context;
      inflater = LayoutInflater.from(this.context);
      askList = drugAskInfos;
   }

   /**
    * Replaces the backing list and calls notifyDataSetChanged so the list view asks for its rows
    * again.
    */
   public void setData(ArrayList<DrugAskInfo> askList) {
      this.askList = askList;
      notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      // A null list throws here, so the constructor and setData must receive a non-null list.
      return askList.size();
   }

   @Override
   public DrugAskInfo getItem(int position) {
      return askList.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getMenuView(int pos, View convertView) {
      // Returns no menu view for any row.
      return null;
   }

   @Override
   public View getContentView(int pos, View convertView) {
      View view = convertView;
      if (pos != getCount()) {
         ViewHolder viewHolder = new ViewHolder();
         // A recycled view without a tag counts as unusable, and a fresh row is inflated.
         // Otherwise the cached holder is reused, and the holder created just above is discarded.
         if (convertView == null || convertView.getTag() == null) {
            view = inflater.inflate(R.layout.medicinal_detail_ask_itemui, null);
            viewHolder.askerSexTv = (TextView) view.findViewById(R.id.medicinal_detail_asker_sex);
            viewHolder.answerNameTv = (TextView) view.findViewById(R.id.medicinal_detail_answer_name);
            viewHolder.answerTv = (TextView) view.findViewById(R.id.medicinal_detail_answer_tv);
            view.setTag(viewHolder);
         } else {
            viewHolder = (ViewHolder) convertView.getTag();
         }
         DrugAskInfo drugAskInfo = askList.get(pos);
         // The asker line is sex and age in parentheses, followed by the question body; sex "M",
         // age 30 and body "headache" give "(M 30)headache".
         String mask = "(" + drugAskInfo.getSex() + " " + drugAskInfo.getAge() + ")" + drugAskInfo.getMainBody();
         viewHolder.askerSexTv.setText(mask);
         viewHolder.answerNameTv.setText(drugAskInfo.getDoctorName());
         viewHolder.answerTv.setText(drugAskInfo.getAnswer());
      }
      return view;
   }

   public void setListWidth(int listWidth) {
      this.listWidth = listWidth;
   }

   public void setListHeight(int listHeight) {
      this.listHeight = listHeight;
   }

   public class ViewHolder {
      TextView askerSexTv;
      TextView unusedTv;
      TextView answerNameTv;
      TextView answerTv;
   }
}
