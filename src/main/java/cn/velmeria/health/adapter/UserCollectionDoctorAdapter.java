/*
 * Shows a user's collected doctors in a list, one row per UserCollectionInfo. getView reuses or
 * inflates a row, then looks for the entry's DoctorInfo in three places, in this order: the
 * in-memory doctorCache under the collect id, the local collect-doctor table for the logged-in
 * uid, and finally DoctorManager with a DoctorInfoCallback. bindView fills the row and marks it as
 * collected when collectData holds the doctor's member id. It also attaches click listeners built
 * from this adapter and the row's data. The caller keeps collectData current through
 * setCollectData, and setData swaps the list and redraws.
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
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.OnCollectListener;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.doctor.DoctorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserCollectionDoctorAdapter extends BaseAdapter{

	/**
	 * Used for inflating rows and for string, colour and drawable lookups, and reachable from the
	 * listener classes through the adapter they receive.
	 */
	Context context;
	
	/**
	 * Held by reference, not copied, and read directly by getCount, getItem and getView, so the
	 * caller's changes show after notifyDataSetChanged.
	 */
	private ArrayList<UserCollectionInfo> collections;
	
	private LayoutInflater inflater;
	
	/**
	 * Keys are doctor member ids, and bindView only checks whether a key is present (indexOfKey >=
	 * 0); it never reads the values. If setCollectData passes null, every row is shown as not
	 * collected.
	 */
	SparseArray<Integer> collectData;
	OnCollectListener listener;
	
	// Lets the listener classes of this package reach the private deleteCollect
	static void invokeDeleteCollect(UserCollectionDoctorAdapter adapter,ViewHolder holder,DoctorInfo info){
		adapter.deleteCollect(holder,info);
	}
	
	public UserCollectionDoctorAdapter(Context context,ArrayList<UserCollectionInfo> collections,OnCollectListener listener){
		this.context=context;
		this.collections=collections;
		this.collectData=new SparseArray<Integer>();
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener=listener;
	}
	public void setData(ArrayList<UserCollectionInfo> collections){
		this.collections=collections;
		notifyDataSetChanged();
	}
	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their old collect label
	 * until they are bound again.
	 */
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
		// The position doubles as the id, so an id follows the row slot rather than the collected
		// doctor.
		return position;
	}

	/**
	 * Filled with database hits keyed by getMemberId(), while getView looks entries up by
	 * collectInfo.getCollectId().
	 */
	Map<Integer,DoctorInfo> doctorCache=new HashMap<>();
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		
		// A recycled view with no tag carries no holder, so it is inflated anew, just like a
		// missing view.
		if(convertView==null||convertView.getTag()==null){
			
			holder=new ViewHolder();
			
			// Inflated with a null parent, so the XML root's layout params are not resolved
			// against the list.
			convertView=inflater.inflate(R.layout.layout_doctor_detail_header, null);
			
			holder.avatar=(AsyncImageView) convertView.findViewById(R.id.layout_doctor_detail_header_avatar);
			holder.nameTv=(TextView) convertView.findViewById(R.id.layout_doctor_detail_header_name);
			holder.onlineStateTv=(TextView) convertView.findViewById(R.id.layout_doctor_detail_header_online_state);
			holder.keshiNameTv=(TextView) convertView.findViewById(R.id.layout_doctor_detail_header_keshiname);
			holder.clinicalTitleTv=(TextView) convertView.findViewById(R.id.layout_doctor_detail_header_clinicaltitle);
			holder.goodAtTv=(TextView) convertView.findViewById(R.id.layout_doctor_detail_header_goodat);
			holder.collectTv=(TextView) convertView.findViewById(R.id.layout_doctor_detail_header_collecttv);
			holder.ratingBar=(RatingBar) convertView.findViewById(R.id.layout_doctor_detail_header_ratingbar);
			holder.askQuestionTv=(TextView) convertView.findViewById(R.id.layout_doctor_detail_header_ask_questiontv);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_doctor_detail_layout);
			
			// Storing the holder lets later recycling skip all the findViewById calls.
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		UserCollectionInfo collectInfo  = collections.get(position);
		
		int collectId = collectInfo.getCollectId();
		
		if(doctorCache.containsKey(collectId)){
			
			bindView(holder,doctorCache.get(collectId),collectInfo);
			
		}else{
			
			// Reads the doctor stored locally for the logged-in uid and this collect id; null
			// means the doctor is not stored locally.
			DoctorInfo doctorInfo = DBManager.getInstance().getHealthDBHelper().getDbcCollectDoctor().getDoctorInfo(PesLoginManager.getInstance().getUid(), collectId);
			
			if(doctorInfo!=null){
				
				doctorCache.put(doctorInfo.getMemberId(), doctorInfo);
				
				bindView(holder,doctorInfo,collectInfo);
			}else{
				
				// getView returns the row without binding it here; the callback gets this adapter,
				// the entry and the holder so it can work on the row once the request completes.
				DoctorManager.getInstance().getDoctorInfo("docInfo", collectId, new DoctorInfoCallback(this,collectInfo, holder));
			}
		}
		
		return convertView;
		
	}
	
	
	
	class ViewHolder{
		private AsyncImageView avatar;
		private TextView nameTv;
		private TextView onlineStateTv;
		private TextView keshiNameTv;
		private TextView clinicalTitleTv;
		private TextView goodAtTv;
		TextView collectTv;
		private RatingBar ratingBar;
		private TextView askQuestionTv;
		RelativeLayout layout;
	}
	
	/**
	 * Fills every view of the row from info, so a recycled row shows nothing of the doctor it
	 * showed before.
	 */
	final void bindView(ViewHolder holder,final DoctorInfo info,UserCollectionInfo collectInfo){
		holder.layout.setVisibility(View.VISIBLE);
		holder.nameTv.setText(info.getDoctorName());
		
		String onlineState=context.getString(R.string.ask_doctor_online);
		int drawable=R.drawable.bg_doctor_online;
		// Only the exact string "1" counts as online; any other value selects the offline text and
		// background.
		if(!info.getOnline().equals("1")){
			onlineState=context.getString(R.string.ask_doctor_offline);
			drawable=R.drawable.bg_doctor_offline;
		}
		holder.onlineStateTv.setText(onlineState);
		holder.onlineStateTv.setBackgroundResource(drawable);
		
		holder.keshiNameTv.setText(info.getKeshiName());
		holder.clinicalTitleTv.setText(info.getClinicalTitle());
		holder.ratingBar.setProgress(info.getSatisfaction());
		
		holder.goodAtTv.setText(context.getText(R.string.ask_doctor_good_at)+info.getGoodAt());
		
		// Example: if collectData holds the key 42 and the doctor's member id is 42, the button
		// reads cancel-collect in the highlight colour; otherwise it reads collect in the normal
		// colour.
		if(collectData!=null&&collectData.indexOfKey(info.getMemberId())>=0){
			
			holder.collectTv.setText(R.string.search_medicine_cancle_collect);
			holder.collectTv.setTextColor(context.getResources().getColor(R.color.bg_bottom_tab_green));
		}else{
			
			holder.collectTv.setText(R.string.search_medicine_collect);
			holder.collectTv.setTextColor(context.getResources().getColor(R.color.bg_text_color_normal));
		}
		
		// The listeners are created anew on each bind so they carry this row's doctor, not the one
		// a recycled view showed before.
		holder.askQuestionTv.setOnClickListener(new AskDoctorClickListener(this,info));
		
		holder.collectTv.setOnClickListener(new CollectClickListener(this,info,holder,collectInfo));
		
		loadAvatar(holder,info.getDoctorPic());
		
		holder.layout.setOnClickListener(new DoctorItemClickListener(this, info));
	
	}
	private void loadAvatar(ViewHolder holder,String picurl){
		
		holder.avatar.setTag("");
		
		// A null URL, an empty URL or the literal text "null" all fall back to the default avatar
		// resource.
		if(picurl!=null&&!"".equals(picurl)&&!"null".equals(picurl)){
			
			// Takes the part after the last slash, so ".../pic/d1.jpg" gives "d1.jpg"; a URL with
			// no slash gives lastIndexOf -1 + 1 = 0, which keeps the whole string.
			String fileName=picurl.substring(picurl.lastIndexOf("/")+1,picurl.length());
			
			String folderPath=SdManager.getInstance().getDoctorAvatarPath();
			
			// The key is the doctor-avatar folder path followed by that file name, so two URLs
			// that end in the same file name share one key.
			String cacheKey=folderPath+fileName;
			
			AsyncImageView.ImgLoadParams params=new AsyncImageView.ImgLoadParams(cacheKey);
			
			params.setLoadingDrawable(context.getResources().getDrawable(R.drawable.defaule_avatar));
			
			params.setLoadfailDrawable(context.getResources().getDrawable(R.drawable.defaule_avatar));
			
			params.setImgProcesser(new ImageProcessor(this));
			
			params.setCacheKeySuffix("_doc");
			
			// Disk caching through the loader is turned off; the download handler receives the
			// URL, the file name and the folder instead.
			params.setDiskCacheEnable(false);
    		
			params.setDownloadHandler(new AvatarDownloadHandler(this, picurl, fileName, folderPath));
			
			holder.avatar.loadImage(params);
			
		}else{
			
			holder.avatar.setImageResources(R.drawable.defaule_avatar);
		}
		
	}
	/**
	 * Sends the doctor's member id with the doctor collection type; the result goes to
	 * AddCollectCallback together with the row's holder and entry.
	 */
	final void addCollect(ViewHolder holder,DoctorInfo info,UserCollectionInfo collectInfo){
		
		UserCollectionManager.getInstances().addCollcet(info.getMemberId(), UserCollectionManager.USER_COLLECTION_COLLECT_TYPE_DOCTOR, new AddCollectCallback(this, info, collectInfo, holder));
		
	}
	
	/**
	 * Private; the listener classes reach it through invokeDeleteCollect.
	 */
	private void deleteCollect(ViewHolder holder,DoctorInfo info){
		//删除医生收藏
		UserCollectionManager.getInstances().deleteCollect(info.getMemberId(),UserCollectionManager.USER_COLLECTION_COLLECT_TYPE_DOCTOR,new DeleteCollectCallback(this, info, holder));
	}
	
}
