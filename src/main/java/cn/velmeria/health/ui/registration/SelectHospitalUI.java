/*
 * Lets the user pick a hospital from a paged, pull-to-refresh list filtered by city, then opens
 * SelectDepartmentUI for the tapped hospital. The last chosen city and province code are kept in
 * HealthPreferences and restored into the shared queryParams, which holds the city and the next
 * page to fetch. Every request goes through loadHospitals, which records its QueryParams in
 * requestQueryMap under the callback instance. HospitalResultCallback uses that record to find the
 * query its result belongs to, update the adapter, advance queryParams and persist the city.
 */
package cn.velmeria.health.ui.registration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.dialog.HospitalCityPickerDialog;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.registration.RegistrationManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.PhotoUtil;
import cn.velmeria.health.old.task.OnResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectHospitalUI extends BaseActivity
	implements HActionBar.OnActionBarClickListerner, OnLoadMoreListener {

	/**
	 * These extra keys are shared by the whole selection flow, and SelectDepartmentUI and
	 * SelectDoctorUI read and write the same names, so renaming one breaks the chain.
	 */
	public static final String KEY_HOSPITAL_INFO	= "key_hospital_info";
	public static final String KEY_DEPARTMENT_INFO	= "key_department_info";
	public static final String KEY_DOCTOR_INFO		= "key_doctor_info";

	private HActionBar		actionBar;
	HospitalAdapter		hospitalAdapter;
	private PullRefreshView	hospitalListView;
	private TextView	citySelectedTv;
	private TextView	changeCityTv;
	private View		emptyView;

	/**
	 * Holds the last page received, not the full list; it is set to null on empty results and on
	 * failures.
	 */
	private List<HospitalInfo> hospitals = null;

	private boolean hasPendingLoad = false;

	/**
	 * Maps each in-flight callback to the parameters it was sent with, and each entry is removed
	 * when its result arrives. The keys are callback instances, so each request uses a new
	 * HospitalResultCallback.
	 */
	private Map<OnResultListener<ListData<HospitalInfo>>, QueryParams> requestQueryMap = new HashMap<>();
	/**
	 * The current query holds the city, the province code, the next page to request and how many
	 * hospitals are loaded so far. Only a successful result advances it.
	 */
	QueryParams queryParams;

	private RegistrationManager registrationManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_hospital);

		// Views are bound before restoreCity, which writes the city label.
		initViews();
		restoreCity();
		// Starts the pull refresh, whose listener loads page 1 of the restored city.
		hospitalListView.startPullRefresh();
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds queryParams from preferences, so a restored screen starts again from page 1.
		restoreCity();
	}

	private void restoreCity() {
		String defaultCityName = getString(R.string.city_default_selected);
		// When nothing is stored, the default city name is used and the province code is -1.
		String lastSelectCity = HealthPreferences.getStringValue("hospital_last_select", defaultCityName);
		int lastSelectPro = HealthPreferences.getIntValue("hospital_last_pro_id", -1);
		// The default city name is displayed through a separate default label rather than as
		// itself.
		citySelectedTv.setText(lastSelectCity.equals(defaultCityName)
				? getString(R.string.city_default_selected_guizou)
				: lastSelectCity);
		// Page 1 with zero items loaded, so the next request fetches the first page.
		queryParams = new QueryParams(lastSelectPro, lastSelectCity, 1, 0);
	}

	private void initViews() {
		actionBar = (HActionBar)findViewById(R.id.activity_select_hospital_actionbar);
		hospitalListView = (PullRefreshView)findViewById(R.id.activity_select_hospital_list);
		citySelectedTv = (TextView) findViewById(R.id.city_selected);
		changeCityTv = (TextView) findViewById(R.id.change_city);
		changeCityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCityPicker();
			}
		});
		emptyView = findView(R.id.activity_select_hospital_empty);
		emptyView.setVisibility(View.GONE);
		registrationManager = RegistrationManager.getInstance();
		hospitalAdapter = new HospitalAdapter(this);
		hospitalListView.setAdapter(hospitalAdapter);
		hospitalListView.setOnLoadMoreListener(this);
		// Load-more stays off until a result shows that more hospitals remain.
		hospitalListView.setLoadMoreEnable(false);
		hospitalListView.setOnPullRefreshListener(pullRefreshListener);
		hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HospitalInfo hospitalInfo = (HospitalInfo) parent.getItemAtPosition(position); // position counts the list's header
				Intent intent = new Intent(SelectHospitalUI.this, SelectDepartmentUI.class);
				intent.putExtra(KEY_HOSPITAL_INFO, hospitalInfo);
				startActivity(intent);
			}
		});
		actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
	}

	final void showCityPicker() {
		HospitalCityPickerDialog dialog = new HospitalCityPickerDialog(this);
		dialog.setOnCompleteBtnClickListerer(new HospitalCityPickerDialog.OnClickCompleteBtnListenter() {
			@Override
			public void onClickCompleteBtnListenter(String selectedCityName, int selectedProId, int selectedProCode) {
				HealthPreferences.setStringValue("hospital_last_select", selectedCityName);
				// The province code, not the province id, is what gets stored and used as the
				// query's province.
				HealthPreferences.setIntValue("hospital_last_pro_id", selectedProCode);
				citySelectedTv.setText(selectedCityName.equals(getString(R.string.city_default_selected))
						? getString(R.string.city_default_selected_guizou)
						: selectedCityName);
				// Only this path shows the blocking wait dialog, and the new city starts at page 1
				// with zero items loaded.
				loadHospitals(true, new QueryParams(selectedProCode, selectedCityName, 1, 0),
						new HospitalResultCallback());
			}
		});
		dialog.show();
	}

	@Override
	public boolean onActionBarClickListener(int function) {
		switch (function) {
		case HActionBar.FUNCTION_BACK:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onLoadMore(PullRefreshView pullRefreshView) {
		// Passes the shared queryParams itself, which after a success already holds the next page
		// number and the loaded count.
		loadHospitals(false, queryParams, new HospitalResultCallback());
	}

	private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {
		@Override
		public void onPullDownRefresh(PullRefreshView pullRefreshView) {
			// 下拉刷新时按当前城市从第一页重新加载
			QueryParams params = new QueryParams(queryParams.getProvinceId(), queryParams.getCityName(), 1, 0);
			loadHospitals(false, params, new HospitalResultCallback());
		}

		public void onPullRefreshCompleted(PullRefreshView pullRefreshView) {

		}
	};

	private void loadHospitals(boolean showWait, QueryParams params, OnResultListener<ListData<HospitalInfo>> resultListener) {
		if (showWait) {
			showIndeterminateProgressDialog(R.string.refresh_refreshing);
		}
		// The entry is recorded before the call, so it is in place whenever the callback runs.
		requestQueryMap.put(resultListener, params);
		// The default city name is sent as an empty city; only the city and the page are passed to
		// getHospitalList, not the province code or the loaded count.
		String cityName = params.getCityName().equals(getString(R.string.city_default_selected))
				? "" : params.getCityName();
		registrationManager.getHospitalList(cityName,
				params.getPage(), resultListener);
	}

	class HospitalResultCallback implements OnResultListener<ListData<HospitalInfo>> {
		@Override
		public void onResult(int resultCode, ListData<HospitalInfo> data) {
			if (resultCode == 0) {
				QueryParams queryParams;
				// This local shadows the outer queryParams field; the outer field is reached
				// through SelectHospitalUI.this.
				queryParams = requestQueryMap.get(this);
				// An empty page, or a callback with no recorded query, hides the list and shows
				// the empty view; the label is reset only when the query is known.
				if (data.getDatas().size() == 0 || queryParams == null) {
					emptyView.setVisibility(View.VISIBLE);
					hospitalListView.setVisibility(View.GONE);
					hospitals = null;
					if (queryParams != null) {
						citySelectedTv.setText(queryParams.getCityName().equals(getString(R.string.city_default_selected))
								? getString(R.string.city_default_selected_guizou) : queryParams.getCityName());
					}
				} else {
					emptyView.setVisibility(View.GONE);
					hospitalListView.setVisibility(View.VISIBLE);
					List<HospitalInfo> hospitals = data.getDatas();
					SelectHospitalUI.this.hospitals = hospitals;
					// The page and the loaded count are read before the shared fields are written
					// below. On the load-more path this object is the shared queryParams itself,
					// so reading first matters.
					int page = queryParams.getPage();
					// Keeps a running count of loaded hospitals. With a total of 45 and pages of
					// 20, the counts go 20, 40, 45, and load-more switches off once 45 >= 45.
					int queryCount = queryParams.getPageSize() + hospitals.size();
					if (queryCount >= data.getTotal()) {
						hospitalListView.setLoadMoreEnable(false);
					} else {
						hospitalListView.setLoadMoreEnable(true);
					}
					// Page 1 replaces the adapter's list, so a refresh or a city change discards
					// what was shown; later pages are appended.
					if (page == 1) {
						hospitalAdapter.setHospitals(hospitals);
					} else {
						hospitalAdapter.appendHospitals(hospitals);
					}
					// Copies the result into the shared query, so the next load-more asks for page
					// + 1 of this city.
					SelectHospitalUI.this.queryParams.setPageSize(queryCount);
					SelectHospitalUI.this.queryParams.setPage(page + 1);
					SelectHospitalUI.this.queryParams.setCityName(queryParams.getCityName());
					SelectHospitalUI.this.queryParams.setProvinceId(queryParams.getProvinceId());
					// Persists the city that returned hospitals, together with its province code.
					HealthPreferences.setStringValue("hospital_last_select", queryParams.getCityName());
					HealthPreferences.setIntValue("hospital_last_pro_id", queryParams.getProvinceId());
					citySelectedTv.setText(queryParams.getCityName().equals(getString(R.string.city_default_selected))
							? getString(R.string.city_default_selected_guizou) : queryParams.getCityName());
				}
			} else {
				showToast(R.string.request_failed);
				hospitals = null;
				// A failed city change keeps the previous choice, which the shared queryParams still holds.
				HealthPreferences.setStringValue("hospital_last_select", SelectHospitalUI.this.queryParams.getCityName());
				HealthPreferences.setIntValue("hospital_last_pro_id", SelectHospitalUI.this.queryParams.getProvinceId());
				citySelectedTv.setText(SelectHospitalUI.this.queryParams.getCityName().equals(getString(R.string.city_default_selected))
						? getString(R.string.city_default_selected_guizou) : SelectHospitalUI.this.queryParams.getCityName());
			}

			// Removing the finished entry keeps the map from growing with old requests.
			requestQueryMap.remove(this);
			dismissIndeterminateProgressDialog();

			// Each indicator is stopped only while it is active, so whichever one started the
			// request is the one ended.
			if (hospitalListView.isLoadingMore()){
				hospitalListView.stopLoadMore();
			}

			if (hospitalListView.isRefreshing()){
				hospitalListView.stopPullRefresh();
			}
		}
	}

	class HospitalAdapter extends BaseAdapter {

		private Activity context;
		private int layoutRes;

		public HospitalAdapter(Activity context) {
			this.context = context;
			this.layoutRes = R.layout.item_reg_hospital_list;
		}

		public HospitalAdapter(Activity context, int layoutRes) {
			this.context = context;
			this.layoutRes = layoutRes;
		}

		/**
		 * Starts empty so that getCount and getView work before the first result arrives.
		 */
		private List<HospitalInfo> hospitals = new ArrayList<HospitalInfo>();

		/**
		 * Keeps the given list rather than a copy, so appendHospitals later adds into that same
		 * list, which must therefore be mutable.
		 */
		public void setHospitals(List<HospitalInfo> hospitals) {
			this.hospitals = hospitals;
			notifyDataSetChanged();
		}

		public void appendHospitals(List<HospitalInfo> hospitals) {
			this.hospitals.addAll(hospitals);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return hospitals != null ? hospitals.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return hospitals != null ? hospitals.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as its tag, so the child lookups run
			// only for newly inflated rows.
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = context.getLayoutInflater().inflate(layoutRes, null);
				holder = new ViewHolder();
				holder.avatarView = (AsyncImageView) view.findViewById(R.id.reg_hospital_avatar);
				holder.nameTv = (TextView) view.findViewById(R.id.reg_hospital_name);
				holder.addressTv = (TextView) view.findViewById(R.id.reg_hospital_address);
				holder.kindTv = (TextView) view.findViewById(R.id.reg_hospital_kind);
				view.setTag(holder);
			}
			HospitalInfo hospitalInfo = hospitals.get(position);
			loadAvatar(holder, hospitalInfo.getPic());
			holder.nameTv.setText(hospitalInfo.getName());
			holder.addressTv.setText(hospitalInfo.getAddress());
			holder.kindTv.setText(getLevelText(hospitalInfo.getLevel()));// 等级
			return view;
		}

		private String getLevelText(String level){
			// Surrounding whitespace is ignored. Each listed code maps to its own string resource,
			// and anything else, blank included, gets the unknown label.
			String lv = level.trim();
			String levelText;
			if (lv.equals("34")){
				levelText = context.getString(R.string.hospital_lv_34);
			}else if (lv.equals("33")){
				levelText = context.getString(R.string.hospital_lv_33);
			}else if (lv.equals("32")){
				levelText = context.getString(R.string.hospital_lv_32);
			}else if (lv.equals("31")){
				levelText = context.getString(R.string.hospital_lv_31);
			}else if (lv.equals("30")){
				levelText = context.getString(R.string.hospital_lv_30);
			}else if (lv.equals("23")){
				levelText = context.getString(R.string.hospital_lv_23);
			}else if (lv.equals("22")){
				levelText = context.getString(R.string.hospital_lv_22);
			}else if (lv.equals("21")){
				levelText = context.getString(R.string.hospital_lv_21);
			}else if (lv.equals("20")){
				levelText = context.getString(R.string.hospital_lv_20);
			}else if (lv.equals("13")){
				levelText = context.getString(R.string.hospital_lv_13);
			}else if (lv.equals("12")){
				levelText = context.getString(R.string.hospital_lv_12);
			}else if (lv.equals("11")){
				levelText = context.getString(R.string.hospital_lv_11);
			}else if (lv.equals("10")){
				levelText = context.getString(R.string.hospital_lv_10);
			}else if (lv.equals("35")){
				levelText = context.getString(R.string.hospital_lv_35);
			}else if (lv.equals("2")){
				levelText = context.getString(R.string.hospital_lv_2);
			}else if (lv.equals("3")){
				levelText = context.getString(R.string.hospital_lv_3);
			}else
				levelText = context.getString(R.string.hospital_lv_unkown);
			return levelText;
		}

		private void loadAvatar(ViewHolder holder, String pic) {
			// An empty value or the literal string "null" counts as no picture, and the default
			// drawable is set directly.
			if (pic != null && !"".equals(pic) && !"null".equals(pic)) {
				// The image path is the hospital directory plus a file name derived from pic; the
				// downloader below receives both.
				String fileName = SdManager.getFileName(pic);
				String hospitalPath = SdManager.getInstance().getHospitalPath();
				String avatarPath = hospitalPath + fileName;
				AsyncImageView.ImgLoadParams params = new AsyncImageView.ImgLoadParams(avatarPath);
				params.setLoadingDrawable(context.getResources().getDrawable(R.drawable.hospital_avatal_default));
				params.setLoadfailDrawable(context.getResources().getDrawable(R.drawable.hospital_avatal_default));
				params.setImgProcesser(new AsyncImageView.ImgProcesser() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						return PhotoUtil.makeRoundCorners(bitmap, 10, 16);
					}
				});
				params.setCacheKeySuffix("_doc");
				// Loading and failure both show the default drawable, the bitmap is given rounded
				// corners, the cache key gets a suffix, and disk caching is turned off.
				params.setDiskCacheEnable(false);
				params.setDownloadHandler(new AsyncImageView.ImageDownLoader(pic, fileName, hospitalPath) {
					@Override
					protected boolean isFileAvaliable(File file) {
						return super.isFileAvaliable(file);
					}
				});
				holder.avatarView.loadImage(params);
			} else {
				holder.avatarView.setImageResources(R.drawable.hospital_avatal_default);
			}
		}

		// @formatter:off
		private class ViewHolder {
			AsyncImageView avatarView;
			TextView nameTv;
			TextView addressTv;
			TextView kindTv;
		}
		// @formatter:on

	}

	/**
	 * Mutable query state in which page starts at 1 and pageSize holds the number of hospitals
	 * loaded so far, not the size of one page.
	 */
	class QueryParams {
		private int provinceId;
		private String cityName;
		private int page = 1;
		private int pageSize = 0;

		/**
		 * Leaves page at 1, the loaded count at zero and the city null.
		 */
		public QueryParams() {}

		public QueryParams(int provinceId, String cityName, int page, int pageSize) {
			this.provinceId = provinceId;
			this.cityName = cityName;
			this.page = page;
			this.pageSize = pageSize;
		}

		/**
		 * Copies every field of another instance.
		 */
		public QueryParams(QueryParams queryParams) {
			this.provinceId = queryParams.getProvinceId();
			this.cityName = queryParams.getCityName();
			this.page = queryParams.getPage();
			this.pageSize = queryParams.getPageSize();
		}

		public int getProvinceId() {
			return provinceId;
		}

		public void setProvinceId(int provinceId) {
			this.provinceId = provinceId;
		}

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public int getPage() {
			return page;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
	}

}
