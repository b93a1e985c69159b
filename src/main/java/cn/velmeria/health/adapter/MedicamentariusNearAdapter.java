/*
 * Lists nearby points of interest from AMap search results, showing name, distance, address and a
 * call button. Row views are reused through convertView, with a NearItemHolder stored in the tag.
 * The call button is hidden by default and shown only when the item's phone field is not an empty
 * string.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.velmeria.health.R;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class MedicamentariusNearAdapter extends BaseAdapter {
	Context context;

	private LayoutInflater inflater;
	private ArrayList<PoiItem> poiItems;

	public MedicamentariusNearAdapter(Context context, ArrayList<PoiItem> poiItems) {
		this.context = context;
		this.poiItems = poiItems;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only replaces the list; notifyDataSetChanged must be called separately.
	 */
	public void setData(ArrayList<PoiItem> poiItems) {
		this.poiItems = poiItems;
	}

	@Override
	public int getCount() {

		return poiItems.size();
	}

	@Override
	public Object getItem(int position) {

		return poiItems.get(position);
	}

	@Override
	public long getItemId(int p) {

		return p;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NearItemHolder holder;

		if (convertView == null) {
			holder = new NearItemHolder();

			convertView = inflater.inflate(R.layout.item_medicamentarius_near, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_medicamentarius_near_nametv);
			holder.distanceView = (TextView) convertView.findViewById(R.id.item_medicamentarius_near_locationtv);
			holder.addressView = (TextView) convertView.findViewById(R.id.item_medicamentarius_near_addrtv);
			holder.phoneButton = (ImageButton) convertView.findViewById(R.id.item_medicamentarius_near_phoneib);

			convertView.setTag(holder);
		} else
			holder = (NearItemHolder) convertView.getTag();

		PoiItem item = poiItems.get(position);

		holder.nameView.setText(item.getTitle());
		// The distance is shown with a metre suffix, so 350 becomes "350m".
		holder.distanceView.setText(item.getDistance() + "m");
		// City, district and snippet are joined without separators.
		holder.addressView.setText(item.getCityName() + item.getAdName() + item.getSnippet());

		// Hidden first so a reused row does not keep the button from its previous item.
		holder.phoneButton.setVisibility(View.GONE);
		// A null phone value is not equal to "", so in that case the button is shown.
		if (!"".equals(item.getTel())) {
			holder.phoneButton.setVisibility(View.VISIBLE);
			holder.phoneButton.setOnClickListener(new MedicamentariusNearPhoneClickListener(this, item));
		}

		return convertView;
	}

	class NearItemHolder {
		private TextView nameView, distanceView, addressView;
		private ImageButton phoneButton;

	}

}
