/*
 * Shows nearby stores five at a time, rebuilding every row on each render and appending one shared
 * tip view below. Rendering the same list again shows pageSize more rows. The tip offers to show
 * all, reports that nothing was found, or reports that GPS is off.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class MedicineNearbyStoreViewGroup extends IncrementalViewGroup<PoiItem> {

	private TextView tipText;
	LinearLayout tipView;

	private LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	private int pageSize = 5;

	int shownCount = 0;

	public MedicineNearbyStoreViewGroup(Context context){
		super(context);
		initLoadingView();
	}

	public MedicineNearbyStoreViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadingView();
	}

	public MedicineNearbyStoreViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLoadingView();
	}

	ArrayList<PoiItem> items;

	@Override
	public void constructViewGroup(ArrayList<PoiItem> list) {
		// A new list opens at one page; the same list grown by addChildViewData keeps its rows.
		if (list != items) {
			shownCount = 0;
		}
		items = list;
		renderItems(list);
	}


	final void renderItems(ArrayList<PoiItem> list){
		// Clearing all views first also detaches tipView, which is what allows the same tip
		// instance to be added again below.
		this.removeAllViews();
		this.setOrientation(LinearLayout.VERTICAL);
		// A null or empty list shows the no-permission tip when the GPS provider is off, and the
		// not-found tip otherwise.
		if(list == null || list.size() == 0) {
			if(!isGpsEnabled()){
				showNoPermissionTip();
			}
			else{
				removeLoadingView();
			}
			return;
		}

		// Example: with 12 items, successive renders of the same list show 5, then 10, then 12
		// rows.
		int showCount = shownCount + pageSize;

		if(showCount > list.size()){
			showCount = list.size();
		}
		for(int i = 0; i < showCount;i++){

			MedicineNearbyStoreChildView childView = new MedicineNearbyStoreChildView(mContext);
			childView.setLayoutParams(itemParams);
			childView.setChildViewData(list.get(i));
			childView.setOnClickListener(this);
			this.addView(childView);
		}

		shownCount = showCount;

		// The show-all tip appears only while getTotalCnt() exceeds the number of rows now shown.
		if(getTotalCnt() > shownCount){
			addLoadingView();
		}
	}

	private void initLoadingView(){

		// The tip is inflated once with no parent and stays hidden until one of the tip methods
		// sets its text and makes it visible.
		tipView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.medicine_nearby_store_tip, null);
		tipText = (TextView) tipView.findViewById(R.id.nearby_store_tip);
		tipText.setVisibility(GONE);
	}

	private void addLoadingView(){
		tipText.setText(R.string.medicine_search_nearby_store_all);
		tipText.setVisibility(VISIBLE);
		tipText.setOnClickListener(new ShowAllClickListener(this));
		this.addView(tipView);
	}

	private void removeLoadingView(){
		tipText.setText(R.string.medicine_search_nearby_store_not_found);
		tipText.setVisibility(VISIBLE);
		this.addView(tipView);
	}

	private boolean isGpsEnabled(){
		LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private void showNoPermissionTip(){
		tipText.setText(R.string.medicine_search_nearby_store_no_permission);
		tipText.setVisibility(VISIBLE);
		this.addView(tipView);
	}
}
