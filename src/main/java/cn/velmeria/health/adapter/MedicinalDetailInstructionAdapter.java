/*
 * Builds all rows once in the constructor: each of eight DrugInstructionInfo fields is paired with
 * its title string, in a fixed order ending with the company name. getContentView fills a new or
 * recycled row from the same index of the titles and contents lists. getMenuView returns null, so
 * no row gets a menu view.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.listView.MenuBaseAdapter;
import cn.velmeria.health.entity.DrugInstructionInfo;

import java.util.ArrayList;

/**
 * The instructions tab of the medicine details: one row per instruction section the drug has
 * (title and text); sections without text are left out.
 */
public class MedicinalDetailInstructionAdapter extends MenuBaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * titles and contents stay the same length and index-aligned, because add appends to both or
	 * to neither.
	 */
	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<String> contents = new ArrayList<String>();
	private int listWidth, listHeight;

	public MedicinalDetailInstructionAdapter(Context context, DrugInstructionInfo info) {
		super(context);
		inflater = LayoutInflater.from(context);
		add(context, R.string.medicinal_detail_instruction_gongneng, info.getGongneng());
		add(context, R.string.medicinal_detail_instruction_composition, info.getComposition());
		add(context, R.string.medicinal_detail_instruction_usage, info.getUsage());
		add(context, R.string.medicinal_detail_instruction_adr, info.getAdr());
		add(context, R.string.medicinal_detail_instruction_contraindication, info.getContraindication());
		add(context, R.string.medicinal_detail_instruction_interaction, info.getInteraction());
		add(context, R.string.medicinal_detail_instruction_storage, info.getStorage());
		add(context, R.string.medicinal_detail_instruction_company, info.getRefdrugCompanyName());
	}

	/**
	 * Null or empty text skips the section, so a drug with only usage and storage text yields two
	 * rows, usage first.
	 */
	private void add(Context context, int titleRes, String content) {
		if (content != null && content.length() > 0) {
			titles.add(context.getString(titleRes));
			contents.add(content);
		}
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the section text, not its title.
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getContentView(int position, View convertView) {
		View view = convertView;
		if (view == null) {
			// Inflating with a null parent means the root layout parameters of the row layout are
			// not applied.
			view = inflater.inflate(R.layout.item_medicinal_detail_instruction, null);
		}
		((TextView) view.findViewById(R.id.item_medicinal_instruction_title)).setText(titles.get(position));
		((TextView) view.findViewById(R.id.item_medicinal_instruction_content)).setText(contents.get(position));
		return view;
	}

	@Override
	public View getMenuView(int position, View convertView) {
		return null;
	}

	public void setListWidth(int listWidth) {
		this.listWidth = listWidth;
	}

	public void setListHeight(int listHeight) {
		this.listHeight = listHeight;
	}
}
