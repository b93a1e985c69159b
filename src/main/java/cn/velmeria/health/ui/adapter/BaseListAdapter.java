package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own copy of the items. Subclasses create an item view once
 * ({@link #newView}) and fill it for every position ({@link #bindView}); recycled views are only
 * filled again.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final Context context;
    /** The same context, under the name the list adapters of the adapter package read. */
    protected final Context mContext;
    private final LayoutInflater inflater;
    private final List<T> items = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    /** The adapter's items (its own list; changes show after notifyDataSetChanged). */
    public List<T> getItems() {
        return items;
    }

    /** Replaces all items; null empties the list. */
    public void changeItems(List<? extends T> newItems) {
        List<T> copy = newItems == null ? null : new ArrayList<T>(newItems);
        items.clear();
        if (copy != null) {
            items.addAll(copy);
        }
        notifyDataSetChanged();
    }

    /** Same as {@link #changeItems}. */
    public void setData(List<? extends T> newItems) {
        changeItems(newItems);
    }

    /** Appends items after the current ones. */
    public void addData(List<? extends T> moreItems) {
        if (moreItems != null) {
            items.addAll(moreItems);
        }
        notifyDataSetChanged();
    }

    /** Puts one item before all others. */
    public void addToFirst(T item) {
        items.add(0, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = convertView;
        if (view == null) {
            view = newView(inflater, position, item, parent);
        }
        bindView(view, position, item);
        return view;
    }

    public abstract View newView(LayoutInflater inflater, int position, T item, ViewGroup parent);

    public abstract void bindView(View view, int position, T item);
}
