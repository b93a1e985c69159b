/*
 * Wraps another StringPickerAdapter, keeping its item count and appending the fixed suffix to each
 * item it returns.
 */
package cn.velmeria.health.customView.picker;

public class SuffixStringPickerAdapter implements StringPickerAdapter {

    private String suffix;
    private StringPickerAdapter adapter;

    public SuffixStringPickerAdapter(String suffix, StringPickerAdapter adapter) {
        this.suffix = suffix;
        this.adapter = adapter;
    }


    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public String getItem(int position) {
        return adapter.getItem(position) + suffix;
    }
}
