/*
 * Renders a drug list in which each row shows the name and alias, price, maker, description,
 * rating, badges for base medicine, insurance and OTC status, and a collect toggle. collectedIds
 * is a SparseArray keyed by drug id that decides whether a row offers collect or cancel; the
 * caller supplies it through setCollectData. Clicks on the toggle go to a
 * MedicineListCollectClickListener built with this adapter and the row's drug. addCollect and
 * removeCollect pass requests to UserCollectionManager with callbacks built the same way. Neither
 * setData nor setCollectData calls notifyDataSetChanged, so the caller must refresh the list after
 * changing either.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.util.common.ColorUtil;

import java.util.ArrayList;

/**
 * 用药百科列表Adapter
 */
public class MedicineListAdapter extends BaseAdapter{
	private LayoutInflater inflater ;
	/**
	 * The unit and label strings are read from resources once in the constructor, so binding a row
	 * does not look them up again.
	 */
	private String yuanUnit;
	private String noPriceText;
	private String tcText;
	private String otcText;
	Context context;
	/**用药百科药品数据*/
	private ArrayList<DrugInfo> drugs ;
	
	/**Key为药品ID,存在即已收藏*/
	SparseArray<Integer> collectedIds;
	
	public MedicineListAdapter(Context context , ArrayList<DrugInfo> drugs){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		yuanUnit = context.getString(R.string.yuan);
		noPriceText = context.getString(R.string.search_medicine_no_price);
		tcText = context.getString(R.string.search_medicinal_tc);
		otcText = context.getString(R.string.search_medicinal_otc);
		
		
		this.context = context;
		this.drugs = drugs;
		
		// Starts empty, so every drug shows as not collected until setCollectData supplies ids.
		collectedIds = new SparseArray<Integer>();
	}
	
	/**
	 * Swaps the list without notifying the view, so a refresh must follow.
	 */
	public void setData(ArrayList<DrugInfo> drugs){
		this.drugs = drugs;
	}
	
	
	/**
	 * Stores the given map by reference; later key changes by the caller take effect on the next
	 * bind.
	 */
	public void setCollectData(SparseArray<Integer> collectedIds){
		this.collectedIds = collectedIds;
	}
	
	@Override
	public int getCount() {
		return drugs.size();
	}

	@Override
	public DrugInfo getItem(int location) {
		return drugs.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ItemViewHolder itemViewHolder;
		
		// A recycled view without a tag is treated as unusable and a fresh row is inflated.
		if(null == convertView || convertView.getTag() == null){
			itemViewHolder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.item_medicine_list, null);
			
			itemViewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_medicine_list_nametv) ;
			itemViewHolder.priceTv = (TextView) convertView.findViewById(R.id.item_medicine_list_pricetv) ;
			itemViewHolder.factoryTv = (TextView) convertView.findViewById(R.id.item_medicine_list_factory_nametv) ;
			itemViewHolder.insuranceIcon = (TextView) convertView.findViewById(R.id.item_medicine_list_health_insurance_icon) ;
			itemViewHolder.otcIcon = (TextView) convertView.findViewById(R.id.item_medicine_list_otc_icon) ;
			itemViewHolder.descTv = (TextView) convertView.findViewById(R.id.item_medicine_list_medicine_desctv) ;
			itemViewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_medicine_list_ratingbar) ;
			itemViewHolder.collectTv = (TextView)convertView.findViewById(R.id.item_medicine_list_collecttv);
			itemViewHolder.baseMedicineIcon = (TextView) convertView.findViewById(R.id.item_medicine_list_base_medicine_icon);
			
			convertView.setTag(itemViewHolder);
		}else {
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}
		
		DrugInfo drug = drugs.get(position);
		String name = drug.getNameCN();
		// The alias is appended in parentheses only when it is non-null and non-empty; name "A"
		// with alias "B" gives "A(B)".
		if(drug.getAliasCN() != null && !"".equals(drug.getAliasCN())){
			name += "(" + drug.getAliasCN() + ")";
		}
		itemViewHolder.nameTv.setText(name);
		// A zero average price shows the no-price text instead of "0" followed by the unit.
		if(drug.getAvgPrice() != 0){
			itemViewHolder.priceTv.setText(drug.getAvgPrice() + yuanUnit);
		}else {
			itemViewHolder.priceTv.setText(noPriceText);
		}
		itemViewHolder.factoryTv.setText(drug.getRefDrugCompanyName());
		itemViewHolder.descTv.setText(drug.getGongneng());
		// The score is truncated to an int and applied as raw progress, so its visual effect
		// depends on the rating bar's maximum.
		itemViewHolder.ratingBar.setProgress((int)drug.getScore());
		
		//基药
		itemViewHolder.baseMedicineIcon.setVisibility(View.GONE);
		if(drug.getBaseMed()){
			itemViewHolder.baseMedicineIcon.setVisibility(View.VISIBLE);
		}
		
		//医保
		int medCare = drug.getMedCare();
		// Each badge is hidden before its check so a recycled row never keeps a badge from the
		// drug it showed before.
		itemViewHolder.insuranceIcon.setVisibility(View.GONE);
		// Only medCare values 1 and 2 show the insurance badge, with ColorUtil choosing the
		// background for that value.
		if(medCare == 1 || medCare == 2){
			itemViewHolder.insuranceIcon.setVisibility(View.VISIBLE);
			itemViewHolder.insuranceIcon.setBackgroundResource(ColorUtil.getMedCareBg(medCare));
		}
		
		//otc
		int newOTC = drug.getNewOTC();
		itemViewHolder.otcIcon.setVisibility(View.GONE);
		// Values 1, 2 and 3 show the OTC badge; 3 takes the tcText label, 1 and 2 take otcText,
		// and ColorUtil picks the background for each value.
		if(newOTC == 3 || newOTC == 1 || newOTC == 2){
			itemViewHolder.otcIcon.setVisibility(View.VISIBLE);
			if(newOTC == 3){
				itemViewHolder.otcIcon.setText(tcText);
			}else{
				itemViewHolder.otcIcon.setText(otcText);
			}
			
			itemViewHolder.otcIcon.setBackgroundResource(ColorUtil.getOtcBg(newOTC));
		}
		
		//收藏
		if(collectedIds.indexOfKey(drug.getId()) >= 0){
			// A drug counts as collected when its id is a key in collectedIds, whatever value is
			// stored. Collected rows get the green color and the cancel text.
			itemViewHolder.collectTv.setTextColor(context.getResources().getColor(R.color.bg_bottom_tab_green));
			itemViewHolder.collectTv.setText(R.string.search_medicine_cancle_collect);
		}else {
			itemViewHolder.collectTv.setTextColor(context.getResources().getColor(R.color.bg_text_color_normal));
			itemViewHolder.collectTv.setText(R.string.ask_doctor_collect);
		}
		// A new listener is attached on each bind so a click refers to the drug now in this row,
		// not one a recycled view showed earlier.
		itemViewHolder.collectTv.setOnClickListener(new MedicineListCollectClickListener(this, drug));
		
		return convertView;
	}
	 
	 /**
	  * 添加收藏
	  * @param drug
	  */
	 final void addCollect(DrugInfo drug){
		 // Sends an add request for this drug id under the drug collection type; the outcome goes
		 // to MedicineListAddCollectCallback.
		 UserCollectionManager.getInstances().addCollcet(drug.getId(), UserCollectionManager.USER_COLLECTION_COLLECT_TYPE_DRUGS, 
				new MedicineListAddCollectCallback(this, drug));
	 }
	 
	 /**
	  * 取消收藏
	  * @param drug
	  */
	 final void removeCollect(DrugInfo drug){
		 // Sends a delete request for this drug id under the same type; the outcome goes to
		 // MedicineListDeleteCollectCallback.
		 UserCollectionManager.getInstances().deleteCollect(drug.getId(), 
				 UserCollectionManager.USER_COLLECTION_COLLECT_TYPE_DRUGS, new MedicineListDeleteCollectCallback(this, drug) );
	 }
	
	class ItemViewHolder{
		private TextView nameTv;
		private TextView priceTv;
		private TextView factoryTv;
		private TextView insuranceIcon;
		private TextView otcIcon;
		private TextView baseMedicineIcon;
		private TextView descTv;
		private RatingBar ratingBar;
		private TextView collectTv;
	}
	
}
