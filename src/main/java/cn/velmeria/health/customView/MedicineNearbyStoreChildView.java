/*
 * Renders one nearby store, held as a map search PoiItem, as a row showing its title, a location
 * line and its distance.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

import com.amap.api.services.core.PoiItem;

public class MedicineNearbyStoreChildView extends IncrementalViewGroup.IncrementalChildView<PoiItem> {

	private LinearLayout rootView;

	private TextView nameView;
	private TextView addressView;
	private TextView distanceView;

	public MedicineNearbyStoreChildView(Context context) {
		super(context);
	}

	public MedicineNearbyStoreChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MedicineNearbyStoreChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void construct(PoiItem data) {
		// Inflating with this view as parent attaches the layout here and returns this view, so
		// the lookups below search inside it.
		rootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.medicine_nearby_store, this);
		nameView = (TextView) rootView.findViewById(R.id.medicine_nearby_store_name);
		addressView = (TextView) rootView.findViewById(R.id.medicine_nearby_store_address);
		distanceView = (TextView) rootView.findViewById(R.id.medicine_nearby_store_distance);
		// With null data the three text views keep whatever the layout defines.
		if(data != null){
			nameView.setText(data.getTitle());
			// City, district name and snippet are joined with no separator, and the distance gets
			// a plain "m" suffix.
			addressView.setText(data.getCityName() + data.getAdName() + data.getSnippet());
			distanceView.setText(data.getDistance() + "m");
		}
	}
}
