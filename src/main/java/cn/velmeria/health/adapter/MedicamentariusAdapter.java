/*
 * Lists pharmacies, showing name, address, a medical-insurance badge, a 24-hour badge and a call
 * button. Row views are reused through convertView, with an ItemHolder kept in the view's tag.
 * Each badge and the button are hidden first and then shown only when the item qualifies, so
 * recycled rows do not keep another item's state. Data can be swapped with setData.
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
import cn.velmeria.health.entity.MedicamentariusBase;

import java.util.ArrayList;

public class MedicamentariusAdapter extends BaseAdapter {

	Context context;

	private LayoutInflater inflater;
	private ArrayList<MedicamentariusBase> items;

	public MedicamentariusAdapter(Context context, ArrayList<MedicamentariusBase> items) {
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only replaces the list; the caller must call notifyDataSetChanged for the rows to change.
	 */
	public void setData(ArrayList<MedicamentariusBase> items) {
		this.items = items;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int p) {

		return p;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;

		// A view is inflated and its holder built only when there is nothing to reuse; otherwise
		// the holder stored in the tag is used.
		if (convertView == null) {
			holder = new ItemHolder();

			convertView = inflater.inflate(R.layout.item_medicamentarius, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_medicamentarius_nametv);
			holder.addressView = (TextView) convertView.findViewById(R.id.item_medicamentarius_addrtv);
			holder.phoneButton = (ImageButton) convertView.findViewById(R.id.item_medicamentarius_phoneib);
			holder.positionView = (TextView) convertView
					.findViewById(R.id.item_medicamentarius_health_care_positiontv);
			holder.hours24View = (TextView) convertView.findViewById(R.id.item_medicamentarius_health_24hours);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		MedicamentariusBase base = items.get(position);

		holder.nameView.setText(base.getPharmaciesnamecn());

		holder.addressView.setText(base.getAddress());

		// Reset to GONE first because a reused view may still show the badge from the pharmacy it
		// displayed before.
		holder.positionView.setVisibility(View.GONE);
		if (base.isIsmedicalinsurance()) {
			holder.positionView.setVisibility(View.VISIBLE);
		}

		holder.hours24View.setVisibility(View.GONE);
		if (base.isIs24hours()) {
			holder.hours24View.setVisibility(View.VISIBLE);
		}

		holder.phoneButton.setVisibility(View.GONE);
		// Only an exact empty string hides the button; "".equals(null) is false, so a null phone
		// still shows it.
		if (!"".equals(base.getPhone())) {
			holder.phoneButton.setVisibility(View.VISIBLE);
			// A new listener is attached for this pharmacy each time the row is bound. When the
			// button stays hidden, the old listener is left in place but cannot be tapped.
			holder.phoneButton.setOnClickListener(new MedicamentariusPhoneClickListener(this, base));
		}

		return convertView;
	}

	class ItemHolder {
		private TextView nameView, addressView, positionView, hours24View;
		private ImageButton phoneButton;

	}

}
