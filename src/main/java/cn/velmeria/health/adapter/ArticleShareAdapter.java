/*
 * Backs the share dialog's item grid with fixed entries built once in the constructor, each
 * pairing an icon resource with a label. getView inflates a cell only when no recycled view is
 * given, and stores the looked-up views in a ViewHolder tag.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.ArticleShareInfo;

import java.util.ArrayList;
import java.util.List;

public class ArticleShareAdapter extends BaseAdapter {

	private List<ArticleShareInfo> items;
	private LayoutInflater inflater;

	/**
	 * The two arrays are paired by index. name must be at least as long as itemImage, or the loop
	 * throws ArrayIndexOutOfBoundsException, and any extra names are ignored. An empty itemImage
	 * gives an empty adapter.
	 */
	public ArticleShareAdapter(int[] itemImage, String[] name, Context context) {
		items = new ArrayList<ArticleShareInfo>();
		inflater = LayoutInflater.from(context);
		for (int i = 0; i < itemImage.length; i++) {
			items.add(new ArticleShareInfo(itemImage[i], name[i]));
		}
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only this method inflates cells, so a recycled view is assumed to already carry its
		// ViewHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_article_share_gr_item,
					null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.dialog_article_share_gr_item_image);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.dialog_article_share_gr_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The stored int is used as a drawable resource id.
		holder.imageView.setImageResource(items.get(position).getImageId());
		holder.nameView.setText(items.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView nameView;
	}

}
