/*
 * Shows a user's collected drugs in a list. getView gets each entry's DrugInfo in three steps: the
 * drugCache under the collect id, then the local collect-drug table for the entry's own user id,
 * then GetDrugsManager with a DrugInfoCallback. bindView stores the info it binds in drugCache and
 * fills name, price, maker, function text, score and the base-medicine, insurance and OTC badges.
 * It sets the collect label from collectData, which is keyed by drug id. setData and
 * setCollectData let the caller replace the list and the collected-id set; only setData redraws.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.GetDrugsManager;
import cn.velmeria.health.manager.OnCollectListener;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.util.common.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserCollectionDrugAdapter extends BaseAdapter{
	
	private ArrayList<UserCollectionInfo> collections;
	
	private LayoutInflater inflater;
	
	/**
	 * These labels are read once in the constructor so bindView can reuse them for every row.
	 */
	private String yuanUnit;
	private String noPriceText;
	private String tcText;
	private String otcText;
	/**
	 * Keyed by info.getId(); bindView adds every DrugInfo it binds, whether it came from the
	 * database or from elsewhere.
	 */
	private Map<Integer,DrugInfo> drugCache=new HashMap<>();
	
	Context context;
	
	/**
	 * Keys are drug ids, and only key presence is checked. If it is null, every row shows the
	 * collect label.
	 */
	SparseArray<Integer> collectData;
	
	OnCollectListener listener;
	
	public UserCollectionDrugAdapter(Context context,ArrayList<UserCollectionInfo> collections,OnCollectListener listener){
		
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		yuanUnit=context.getString(R.string.yuan);
		noPriceText=context.getString(R.string.search_medicine_no_price);
		tcText=context.getString(R.string.search_medicinal_tc);
		otcText=context.getString(R.string.search_medicinal_otc);
		this.collectData=new SparseArray<Integer>();
		this.context=context;
		this.listener=listener;
		this.collections=collections;
	}
	public void setData(ArrayList<UserCollectionInfo> collections){
		this.collections=collections;
		notifyDataSetChanged();
	}
	public void setCollectData(SparseArray<Integer> collectData){
		this.collectData=collectData;
	}
	
	@Override
	public int getCount() {
		return collections.size();
	}

	@Override
	public UserCollectionInfo getItem(int position) {
		return collections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		
		// Only a null convertView triggers inflation; a recycled view is taken to carry its
		// ViewHolder tag.
		if(convertView==null){
			
			holder=new ViewHolder();
			
			convertView=inflater.inflate(R.layout.item_medicine_list, null);
			
			holder.nameTv =(TextView) convertView.findViewById(R.id.item_medicine_list_nametv);
			holder.priceTv =(TextView) convertView.findViewById(R.id.item_medicine_list_pricetv);
			holder.factoryNameTv =(TextView) convertView.findViewById(R.id.item_medicine_list_factory_nametv);
			holder.healthInsuranceIcon =(TextView) convertView.findViewById(R.id.item_medicine_list_health_insurance_icon);
			holder.otcIcon =(TextView) convertView.findViewById(R.id.item_medicine_list_otc_icon);
			holder.descTv =(TextView) convertView.findViewById(R.id.item_medicine_list_medicine_desctv);
			holder.ratingBar =(RatingBar) convertView.findViewById(R.id.item_medicine_list_ratingbar);
			holder.collectTv=(TextView) convertView.findViewById(R.id.item_medicine_list_collecttv);
			holder.baseMedicineIcon =(TextView) convertView.findViewById(R.id.item_medicine_list_base_medicine_icon);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.medicinal_item_layout);
			
			convertView.setTag(holder);
		}else{
			
			holder=(ViewHolder) convertView.getTag();
		}
		final UserCollectionInfo collectInfo = collections.get(position);
		
		int id = collectInfo.getCollectId();
		
		// The user id comes from the collection entry itself, not from the login, and is used for
		// both the database lookup and the remote lookup.
		int userid = collectInfo.getUserId();
		
		if(drugCache.containsKey(id)){
			
			bindView(holder,drugCache.get(id),collectInfo);
		
		}else{
			
			DrugInfo drugInfo = DBManager.getInstance().getHealthDBHelper().getDbCollectDrug().getOneCollectDrug(userid, id);
			
			if(drugInfo!=null){
				
				bindView(holder,drugInfo,collectInfo );
				
			}else{
				
				// The row is returned without binding here; the callback gets this adapter, the
				// holder and the entry.
				GetDrugsManager.getDrugInfo(id,userid,new DrugInfoCallback(this, holder, collectInfo));
				
			}
			
		}
		return convertView;
	}
	class ViewHolder{
		private TextView nameTv;
		private TextView priceTv;
		private TextView factoryNameTv;
		private TextView healthInsuranceIcon;
		private TextView otcIcon;
		private TextView baseMedicineIcon;
		private TextView descTv;
		private RatingBar ratingBar;
		TextView collectTv;
		RelativeLayout layout;
	}
	
	/**
	 * Writes every field of the recycled row, resetting each badge to GONE before it may be shown,
	 * so no badge is left over from a previous drug.
	 */
	final void bindView(final ViewHolder holder, DrugInfo info,UserCollectionInfo collectInfo){
		
		drugCache.put(info.getId(), info);
		
		holder.layout.setVisibility(View.VISIBLE);
		
		String name=info.getNameCN();
		
		// An alias that is neither null nor empty is added in parentheses, so "A" with alias "B"
		// becomes "A(B)".
		if(info.getAliasCN()!=null&&!"".equals(info.getAliasCN())){
			
			name=name+"("+info.getAliasCN()+")";
		}
		holder.nameTv.setText(name);
		
		// A price whose double value is 0 shows the no-price text; 12.5 shows as "12.5" followed
		// by the currency unit string.
		if(info.getAvgPrice().doubleValue()!=0){
			holder.priceTv.setText(info.getAvgPrice()+yuanUnit);
		}else{
			holder.priceTv.setText(noPriceText);
		}
		holder.factoryNameTv.setText(info.getRefDrugCompanyName());
		
		holder.descTv.setText(info.getGongneng());
		// The cast truncates the score, so 3.7 sets the progress to 3.
		holder.ratingBar.setProgress((int)info.getScore());
		holder.baseMedicineIcon.setVisibility(View.GONE);
		if(info.getBaseMed()){
			holder.baseMedicineIcon.setVisibility(View.VISIBLE);
		}
		
		holder.healthInsuranceIcon.setVisibility(View.GONE);
		
		
		// Only medCare values 1 and 2 show the insurance badge, each with the background ColorUtil
		// picks for it.
		if(info.getMedCare()==1||info.getMedCare()==2){
			holder.healthInsuranceIcon.setVisibility(View.VISIBLE);
			holder.healthInsuranceIcon.setBackgroundResource(ColorUtil.getMedCareBg(info.getMedCare()));
		}
		
		int newOTC = info.getNewOTC();
		
		holder.otcIcon.setVisibility(View.GONE);
		
		// Values 1, 2 and 3 show the badge: 3 uses the tc label and 1 or 2 the otc label, with the
		// background taken from ColorUtil. Any other value keeps it hidden.
		if(newOTC==3||newOTC==1||newOTC==2){
			
			holder.otcIcon.setVisibility(View.VISIBLE);
			
			if(newOTC==3){
				holder.otcIcon.setText(tcText);
			}else{
				holder.otcIcon.setText(otcText);
			}
			holder.otcIcon.setBackgroundResource(ColorUtil.getOtcBg(newOTC));
		}
		if(collectData!=null&&collectData.indexOfKey(info.getId())>=0){
			
			holder.collectTv.setText(R.string.search_medicine_cancle_collect);
			holder.collectTv.setTextColor(context.getResources().getColor(R.color.bg_bottom_tab_green));
		}else{
			
			holder.collectTv.setText(R.string.search_medicine_collect);
			holder.collectTv.setTextColor(context.getResources().getColor(R.color.bg_text_color_normal));
		}
		// Rebuilt on every bind so the listeners act on this row's drug, holder and entry.
		holder.collectTv.setOnClickListener(new DrugCollectClickListener(this, info, holder,collectInfo));
		
		holder.layout.setOnClickListener(new DrugItemClickListener(this, info));
	}
	final void addCollect(ViewHolder holder,DrugInfo info,UserCollectionInfo collectInfo){
		
		// Uses the drug id with the drug collection type; AddDrugCollectCallback receives the
		// row's holder and entry.
		UserCollectionManager.getInstances().addCollcet(info.getId(), UserCollectionManager.USER_COLLECTION_COLLECT_TYPE_DRUGS, new AddDrugCollectCallback(this, info, collectInfo, holder));
		
	}
	
	final void deleteCollect(ViewHolder holder,DrugInfo info){
		//删除药品收藏
		UserCollectionManager.getInstances().deleteCollect(info.getId(),UserCollectionManager.USER_COLLECTION_COLLECT_TYPE_DRUGS,new DeleteDrugCollectCallback(this, info, holder));
	}
	
}
