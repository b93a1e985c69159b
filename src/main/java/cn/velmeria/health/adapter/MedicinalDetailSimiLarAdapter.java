/*
 * Lists drugs similar to the current one inside a menu-capable list, showing name, price,
 * manufacturer, function text, score and a collect label. getContentView reuses views whose tag
 * holds a ViewHolder and inflates new ones otherwise. The collect label and colour depend on
 * whether the drug's id is a key in collectedIds. Row taps and collect taps are handled by
 * listener objects given this adapter and the drug.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.listView.MenuBaseAdapter;
import cn.velmeria.health.entity.DrugInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MedicinalDetailSimiLarAdapter extends MenuBaseAdapter {
	private int listWidth = 0, listHeight = 0;

	private HashMap<Integer, Integer> heightCache = new HashMap<Integer, Integer>();
	private String unitText, noPriceText;

	private LayoutInflater inflater;
	Context context;
	private ArrayList<DrugInfo> drugs;
	/**
	 * Receiver for item click changes, supplied by the constructor.
	 */
	onItemClickCallBack callback;
	/**
	 * Ids of collected drugs; only the presence of a key is checked.
	 */
	SparseArray<Integer> collectedIds;

	/**
	 * Callback through which a chosen drug can be reported to the owner.
	 */
	public interface onItemClickCallBack {
		public void OnItemClickChange(DrugInfo data);
	}

	public MedicinalDetailSimiLarAdapter(Context context, ArrayList<DrugInfo> drugs, onItemClickCallBack callback) {
		super(context);
		this.context = context;
		this.callback = callback;
		unitText = context.getString(R.string.yuan);
		noPriceText = context.getString(R.string.search_medicine_no_price);
		this.inflater = LayoutInflater.from(this.context);

		this.drugs = drugs;
		// Starts empty, so no drug shows as collected until setCollectData is called.
		collectedIds = new SparseArray<>();
	}

	/**
	 * Unlike setCollectData, this refreshes the list right away.
	 */
	public void setData(ArrayList<DrugInfo> drugs) {
		this.drugs = drugs;
		this.notifyDataSetChanged();
	}

	/**
	 * No refresh here, and getContentView reads the array without a null check, so the value
	 * passed must not be null.
	 */
	public void setCollectData(SparseArray<Integer> collectedIds) {
		this.collectedIds = collectedIds;
	}

	@Override
	public int getCount() {

		return drugs.size();
	}

	@Override
	public DrugInfo getItem(int position) {

		return drugs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getMenuView(int p, View convertView) {
		return null;
	}

	@Override
	public View getContentView(int position, View convertView) {
		// For position == getCount(), one past the last drug, convertView is returned unchanged.
		// With 5 drugs, position 5 is handled this way.
		if (position != getCount()) {
			ViewHolder holder = new ViewHolder();
			// A reused view without a tag is inflated again, so only views carrying a ViewHolder
			// are rebound.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.item_medicine_list, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_medicine_list_nametv);
				holder.priceView = (TextView) convertView.findViewById(R.id.item_medicine_list_pricetv);
				holder.factoryView = (TextView) convertView.findViewById(R.id.item_medicine_list_factory_nametv);
				holder.insuranceIcon = (TextView) convertView.findViewById(R.id.item_medicine_list_health_insurance_icon);
				holder.otcIcon = (TextView) convertView.findViewById(R.id.item_medicine_list_otc_icon);
				holder.descView = (TextView) convertView.findViewById(R.id.item_medicine_list_medicine_desctv);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_medicine_list_ratingbar);
				holder.collectView = (TextView) convertView.findViewById(R.id.item_medicine_list_collecttv);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.medicinal_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DrugInfo drug = drugs.get(position);
			holder.nameView.setText(drug.getNameCN());
			// A zero average price shows the no-price text. Any other value is shown with the
			// currency string appended, so 12.5 is shown as "12.5" followed by that string.
			if (drug.getAvgPrice().doubleValue() != 0) {
				holder.priceView.setText(drug.getAvgPrice() + unitText);
			} else {
				holder.priceView.setText(noPriceText);
			}
			holder.factoryView.setText(drug.getRefDrugCompanyName());

			holder.descView.setText(drug.getGongneng());

			// The int cast drops any fraction, so a score of 3.7 gives progress 3.
			holder.ratingBar.setProgress((int) drug.getScore());
			if (collectedIds.indexOfKey(drug.getId()) >= 0) {
				// 已经收藏
				holder.collectView.setTextColor(context.getResources().getColor(R.color.bg_bottom_tab_green));
				holder.collectView.setText(R.string.search_medicine_cancle_collect);
			} else {
				holder.collectView.setTextColor(context.getResources().getColor(R.color.bg_text_color_normal));
				holder.collectView.setText(R.string.search_medicine_collect);
			}
			// The listeners are rebuilt on every bind, so a reused view always acts on the drug it
			// currently shows.
			holder.collectView.setOnClickListener(new MedicinalCollectClickListener(this, drug));

			holder.layout.setOnClickListener(new MedicinalItemClickListener(this, drug));
		}
		return convertView;
	}

	public void setListWidth(int listWidth) {
		this.listWidth = listWidth;
	}

	public void setListHeight(int listHeight) {
		this.listHeight = listHeight;
	}

	public class ViewHolder {
		private RelativeLayout layout;
		private TextView nameView, priceView, factoryView, insuranceIcon, otcIcon, descView, collectView;
		private RatingBar ratingBar;

	}

}
