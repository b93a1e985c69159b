/*
 * Takes its entry list in the constructor and passes it to BaseListAdapter's changeItems. newView
 * inflates a cell and caches the icon and title views in an EntryHolder tag; bindView fills them
 * and paints the whole cell with the entry's colour. MeasureEntryInfo is immutable, so the grid
 * shows only what was passed in until changeItems is called again. getType is never read here; it
 * is carried for the code that handles taps.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;

import java.util.List;

/**
 * The grid of measure entry types: each cell shows the entry's icon and title on its background
 * colour; the entry's type tells the screen what a tap opens.
 */
public class MeasureEntryTypeAdapter extends BaseListAdapter<MeasureEntryTypeAdapter.MeasureEntryInfo> {

    public MeasureEntryTypeAdapter(Context context, List<MeasureEntryInfo> entryInfos) {
        super(context);
        // Items are set during construction, so the adapter can bind as soon as it is attached.
        changeItems(entryInfos);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, MeasureEntryInfo item, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_measure_entry_type, parent, false);
        EntryHolder holder = new EntryHolder();
        holder.icon = (ImageView) view.findViewById(R.id.item_measure_entry_type_ic);
        holder.name = (TextView) view.findViewById(R.id.item_measure_entry_type_text);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, MeasureEntryInfo item) {
        EntryHolder holder = (EntryHolder) view.getTag();
        holder.icon.setImageDrawable(item.getIcon());
        holder.name.setText(item.getTitle());
        // Set on the cell's root view on every bind, so a recycled cell takes on the new entry's
        // colour.
        view.setBackgroundColor(item.getBgColor());
    }

    static class EntryHolder {
        ImageView icon;
        TextView name;
    }

    /** One entry: its title, icon, background colour and type id. */
    public static class MeasureEntryInfo {
        private final String title;
        private final Drawable icon;
        /**
         * A colour value passed straight to setBackgroundColor, so it must not be a resource id.
         */
        private final int bgColor;
        /**
         * Not read anywhere in this adapter.
         */
        private final int type;

        public MeasureEntryInfo(String title, Drawable icon, int bgColor, int type) {
            this.title = title;
            this.icon = icon;
            this.bgColor = bgColor;
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getBgColor() {
            return bgColor;
        }

        public int getType() {
            return type;
        }
    }
}
