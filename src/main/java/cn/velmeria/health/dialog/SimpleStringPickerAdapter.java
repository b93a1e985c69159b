/*
 * Serves a fixed string array to a StringPickerAdapter, with the count as the array length and
 * each item read by its index.
 */
package cn.velmeria.health.dialog;

import cn.velmeria.health.customView.picker.StringPickerAdapter;

public class SimpleStringPickerAdapter implements StringPickerAdapter {

	private String[] items = null;
	
	public SimpleStringPickerAdapter(String[] items) {
		if (items != null)
			this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index];
	}

}
