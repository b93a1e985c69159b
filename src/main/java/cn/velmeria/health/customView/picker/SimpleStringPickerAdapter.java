/*
 * Shows a fixed array of strings as picker items, using the array as given.
 */
package cn.velmeria.health.customView.picker;

public class SimpleStringPickerAdapter implements StringPickerAdapter {
    private String[] items;

    public SimpleStringPickerAdapter(String[] items) {
        super();
        // A null array leaves items null, so getCount and getItem then throw.
        if (items != null) {
            this.items = items;
        }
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
