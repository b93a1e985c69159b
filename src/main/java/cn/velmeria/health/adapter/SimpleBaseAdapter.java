package cn.velmeria.health.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velmeria.health.util.viewinject.ViewInjecter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter of items of type T whose rows are inflated from getLayoutId(): each new row gets
 * a holder from onNewViewHolder(), its @FindViewById fields injected from the row, kept in the
 * row's tag; bindView then fills the holder for the item at the position.
 */
public abstract class SimpleBaseAdapter<T, VH> extends BaseAdapter {

    protected Context context;
    private List<T> data = new ArrayList<>();

    public SimpleBaseAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the items (null empties the list) and redraws. */
    public void setData(List<? extends T> data) {
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = onNewViewHolder();
            ViewInjecter.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        bindView(holder, getItem(position), position);
        return convertView;
    }

    /** The layout of one row. */
    protected abstract int getLayoutId();

    /** Fills the row's holder for the item. */
    protected abstract void bindView(VH viewHolder, T item, int position);

    /** A new, empty holder for a new row. */
    @NonNull
    protected abstract VH onNewViewHolder();
}
