/*
 * Shows the search tab: a header row of four shortcuts that open other screens, the user's avatar
 * with an unread doctor-reply dot, and an expandable list of disease groups. onCreate builds the
 * shared groupNames and groupChildNames collections and hands them to the adapter. onCreateView
 * asks DrugsManager for disease configs, and onGetDiseaseConfigStateChanged fills the maps,
 * rebinds the adapter and may chain a network fetch. A broadcast receiver registered in onCreate
 * and unregistered in onDestroy refreshes the avatar and the dot. Child taps look up the matching
 * DiseaseConfig and open the medicine list for it.
 */
package cn.velmeria.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.CommonMedicinesAdapter;
import cn.velmeria.health.adapter.CommonMedicinesAdapter.OnMedicineItemClickListener;
import cn.velmeria.health.customView.avatar.AvatarImageView;
import cn.velmeria.health.entity.DiseaseConfig;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.account.UserInfoDisplayer.DisplayParams;
import cn.velmeria.health.manager.account.UserInfoDisplayer.DisplayParamsBuilder;
import cn.velmeria.health.manager.drugs.DrugsManager;
import cn.velmeria.health.manager.drugs.DrugsManager.OnGetDiseaseConfigCallback;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.ui.HotWordSerarchUI;
import cn.velmeria.health.ui.MeUI;
import cn.velmeria.health.ui.MedicamentariusNearUI;
import cn.velmeria.health.ui.home.medicinal.MedicineListUI;
import cn.velmeria.health.ui.SweepUI;
import cn.velmeria.health.ui.SymptomListUI;
import cn.velmeria.health.util.ActivitySwitcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMedicineFragment extends TabFragment implements View.OnClickListener,  ExpandableListView.OnGroupExpandListener,OnMedicineItemClickListener,OnGetDiseaseConfigCallback{
	private final String TAG = SearchMedicineFragment.class.getSimpleName();
	private LinearLayout hotWordLayout,symptomLayout,sweepLayout,nearbyLayout;
	private ExpandableListView expandableList;
	private CommonMedicinesAdapter adapter;
	private ArrayList<String>groupNames;
	/**
	 * Maps each group name to that group's children, where each child string holds two disease
	 * names joined by ";" (built by packageMediacines).
	 */
	private Map<String, ArrayList<String>>groupChildNames;
	/**
	 * Set only by a successful config callback, and read by onMedicineItemClicked, so it stays
	 * null until the first load succeeds.
	 */
	private Map<String, ArrayList<DiseaseConfig>>diseaseConfigs;
	private AvatarImageView avatarView;
	/**
	 * Red dot shown while unread doctor replies exist; onCreateView sets it from preferences and
	 * the receiver updates it from broadcasts.
	 */
	ImageView  doctorReplyDot;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupNames = new ArrayList<String>();
		groupChildNames = new HashMap<String, ArrayList<String>>();
		// The adapter starts with these empty collections; loaded data reaches it later through
		// setData.
		adapter = new CommonMedicinesAdapter(getActivity(), groupNames, groupChildNames);
		adapter.setOnMedicineItemClickListener(this);

		// Both actions go to replyReceiver; this registration is paired with the unregister in
		// onDestroy, so the receiver spans the whole fragment lifetime, not just its view.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.health.action.reload.avatar");
		filter.addAction("com.health.action.action.update.new.reply.num");
		getActivity().registerReceiver(replyReceiver, filter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_setting, null);
		avatarView = (AvatarImageView) contentView.findViewById(R.id.avatar_view);
		expandableList = (ExpandableListView) contentView.findViewById(R.id.medicine_list);
		expandableList.setDivider(null);
		expandableList.setDividerHeight(0);
		doctorReplyDot=(ImageView)contentView.findViewById(R.id.ad_icon_img);
		
		// The unread count is stored per user, under a key ending in the user id; a missing value
		// reads as 0 and hides the dot.
		int replyCount = HealthPreferences.getIntValue("new_doctor_reply_unread_count_"+HMasterManager.getInstance().getMasterInfo().getUserId(), 0);
		if (replyCount > 0) {
			doctorReplyDot.setVisibility(View.VISIBLE);
		} else {
			doctorReplyDot.setVisibility(View.GONE);
		}
		showUserAvatar();
		
		// The shortcut row becomes a list header so it scrolls with the groups, and it is added
		// before setAdapter, which older platform versions require.
		View topView = inflater.inflate(R.layout.medicine_expandable_item_view, null);
		hotWordLayout = (LinearLayout) topView.findViewById(R.id.hot_word_layout);
		symptomLayout = (LinearLayout) topView.findViewById(R.id.symptom_layout);
		sweepLayout = (LinearLayout) topView.findViewById(R.id.sweep_layout);
		nearbyLayout = (LinearLayout) topView.findViewById(R.id.nearby_layout);
		expandableList.addHeaderView(topView);
		
		avatarView.setOnClickListener(this);
		hotWordLayout.setOnClickListener(this);
		symptomLayout.setOnClickListener(this);
		sweepLayout.setOnClickListener(this);
		nearbyLayout.setOnClickListener(this);
		expandableList.setOnGroupExpandListener(this);
		expandableList.setAdapter(adapter);
		
		// Loads only while no groups are held, so recreating the view after a successful load
		// reuses the existing data instead of querying again.
		if (groupNames.size()==0) {
			DrugsManager.getInstance().getDiseaseConfigFromDB(this);
		}
		
		return contentView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate on the same activity.
		getActivity().unregisterReceiver(replyReceiver);
	}
	
	/**
	 * Rebuilds the display params from the current user id on every call, so a change of user is
	 * picked up, with forced card download enabled.
	 */
	final void showUserAvatar(){
		DisplayParams params = new DisplayParamsBuilder(HMasterManager.getInstance().getMasterInfo().getUserId())
		  .setAvatarView(avatarView)
		  .setForceDownloadCardEnable(true)
		  .apply();
		UserInfoDisplayer.getInstance().display(params);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_view:
			// Sends the user to the login flow instead of the profile when the user id is 120, the
			// auth key is empty, or the stored PES ip or port is 0.
			if (HMasterManager.getInstance().getMasterInfo().getUserId()==120||HMasterManager.getInstance().getMasterInfo().getLoginAuthKey().equals("") || HMasterManager.getInstance().getMasterInfo().getPesIp()==0 || HMasterManager.getInstance().getMasterInfo().getPesPort()==0) {
				ActivitySwitcher.triggerLogin(getActivity(), -1);
			}else {
				Intent intent = new Intent(getActivity(), MeUI.class);
				startActivity(intent);
			}
			break;
		case R.id.hot_word_layout:/*热词检索*/
			Intent intent = new Intent(getActivity(), HotWordSerarchUI.class);
			intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_type", 3);
			startActivity(intent);
			break;
		case R.id.symptom_layout:/*症状*/
			startActivity(new Intent(getActivity(), SymptomListUI.class));
			break;
		case R.id.sweep_layout:/*扫一扫*/
			Intent sweepIntent = new Intent(getActivity(), SweepUI.class);
			sweepIntent.putExtra("cn.velmeria.health.ui.extra_key_code_type", 0);
			startActivity(sweepIntent);
			break;
		case R.id.nearby_layout:/*附近用药*/
			Intent nearIntent = new Intent(getActivity(), MedicamentariusNearUI.class);
			startActivity(nearIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onGroupExpand(int groupPosition) {
		// Keeps at most one group open: every group other than the one just expanded is collapsed,
		// using the count from the list's own adapter.
		int groupCount = expandableList.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			if (groupPosition!=i) {
				expandableList.collapseGroup(i);
			}
		}
		
	}
	
	@Override
	public void onMedicineItemClicked(String groupName, int childposition) {
		// An empty group name is ignored; otherwise childposition indexes that group's
		// DiseaseConfig list directly, and both its app and net disease names go to
		// MedicineListUI.
		if (!"".equals(groupName)) {
			String appDiseaseName = diseaseConfigs.get(groupName).get(childposition).getAppDiseaseName();
			String netDiseaseName = diseaseConfigs.get(groupName).get(childposition).getNetDiseaseName();
			Intent intent = new Intent(getActivity(), MedicineListUI.class);
			intent.putExtra("cn.velmeria.health.ui.extra_data_key_app_disease_name", appDiseaseName);
			intent.putExtra("cn.velmeria.health.ui.extra_data_key_net_disease_name", netDiseaseName);
			startActivity(intent);
			
		 }
		
	}
	
	@Override
	public void onGetDiseaseConfigStateChanged(int resultCode, int from, ArrayList<String> groupNames, Map<String, ArrayList<DiseaseConfig>> diseaseConfigs) {
		// Only resultCode 0 is handled; any other code leaves the list and the stored configs as
		// they are.
		if (resultCode==0) {
			this.diseaseConfigs = diseaseConfigs;
			
			// The lists are rebuilt only when both groups and configs are non-empty; each group's
			// configs are paired into child strings and stored under the group name, overwriting
			// any earlier entry for that name.
			if (groupNames!=null && groupNames.size()>0 && diseaseConfigs!=null && diseaseConfigs.size()>0) {
				for (int i = 0; i < groupNames.size(); i++) {
					ArrayList<String> medicines = packageMediacines(diseaseConfigs.get(groupNames.get(i)));
					groupChildNames.put(groupNames.get(i), medicines);
				}
				// The callback's list replaces the field, so the size check in onCreateView sees
				// the loaded groups.
				this.groupNames = groupNames;
				adapter.setData(this.groupNames, groupChildNames);
				adapter.notifyDataSetChanged();
			}
			
			// When from is 0, a network fetch is requested with this fragment as its callback, so
			// the list can be filled a second time by a later call.
			if (from==0) {
				DrugsManager.getInstance().getDiseaseConfigFromNet(this);
			}
			
			
		}
		
	}
	
	/**
	 * The receiver holds the fragment only weakly, so its registration with the activity does not
	 * by itself keep the fragment reachable.
	 */
	private BroadcastReceiver replyReceiver = new ProfileUpdateReceiver(this);
	private static class ProfileUpdateReceiver extends BroadcastReceiver {
		WeakReference<SearchMedicineFragment> fragmentRef;

		public ProfileUpdateReceiver(SearchMedicineFragment fragmnet) {
			fragmentRef = new WeakReference<SearchMedicineFragment>(fragmnet);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Does nothing once the fragment has been collected.
			SearchMedicineFragment fragment = fragmentRef.get();
			if (fragment != null) {
				if(intent.getAction().equals("com.health.action.reload.avatar")){
					fragment.showUserAvatar();
				}
				// For the reply-count action the avatar is redrawn too, and the dot follows the
				// count in the extra, defaulting to 0; it is hidden here with INVISIBLE, which
				// keeps its space, while onCreateView uses GONE.
				if("com.health.action.action.update.new.reply.num".endsWith(intent.getAction())){
					fragment.showUserAvatar();
					int newReplyNum = intent.getIntExtra("new_doctor_reply_unread_count", 0);
					if (newReplyNum > 0) {
						fragment.doctorReplyDot.setVisibility(View.VISIBLE);
					} else {
						fragment.doctorReplyDot.setVisibility(View.INVISIBLE);
					}
				}
			}

		}
	};
	
	/**
	 * 每两个数据用";"拼接成一个字符串,方便adapter处理
	 */
	public ArrayList<String> packageMediacines(List<DiseaseConfig>diseaseConfigs){
		ArrayList<String>medicines = null;
		
		// An empty input returns null rather than an empty list.
		if (diseaseConfigs.size()==0) {
			return  medicines;
		}
		
		medicines = new ArrayList<String>();
		// Works on a copy, so the padding below leaves the caller's list untouched.
		ArrayList<DiseaseConfig>diseaseConfigList = new ArrayList<DiseaseConfig>(diseaseConfigs);
		
		// An odd count gets one blank DiseaseConfig appended so the last real entry still forms a
		// pair: A, B, C gives "A;B", then "C;" followed by the blank entry's name.
		if (diseaseConfigList.size()%2!=0) {/*最后一个单独处理*/
			diseaseConfigList.add(new DiseaseConfig());
		}
		
		// Steps by two over an even-sized list; for example, size 4 gives i = 0 and 2, producing
		// two strings.
		for (int i = 0; i < diseaseConfigList.size()-1; i+=2) {
			if (i+1<diseaseConfigList.size()) {
				medicines.add(diseaseConfigList.get(i).getAppDiseaseName()+";"+diseaseConfigList.get(i+1).getAppDiseaseName());
			}
		}
		return medicines;
	}

	

}
