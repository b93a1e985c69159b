/*
 * Shows a user's shipping addresses in a list, one row per ShippingAddressInfo, with name, area
 * plus street, and a default marker. Rows are inflated in newView with their views injected into a
 * ShippingAddressViewHolder kept as the tag, and bindView fills them each time a row is shown.
 * Row, set-default, edit and delete taps are forwarded to one
 * OnShippingAddressAdapterClickListener, which the host sets with setOnAdapterClickListener.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.mine.shippingaddress.ShippingAddressInfo;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.CheckableImageView;

public class ShippingAddressAdapter extends BaseListAdapter<ShippingAddressInfo> {

    private OnShippingAddressAdapterClickListener clickListener;

    public ShippingAddressAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View newView(LayoutInflater inflater, int position, ShippingAddressInfo info, ViewGroup container) {
        // Inflating with the container but attachToRoot false lets the row take the list's layout
        // params without being added to it here.
        View view = inflater.inflate(R.layout.adapter_user_shopping_address_item, container, false);
        ShippingAddressViewHolder holder = new ShippingAddressViewHolder();
        ViewInjecter.inject(holder, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, final ShippingAddressInfo info) {
        ShippingAddressViewHolder holder = (ShippingAddressViewHolder) view.getTag();
        holder.userName.setText(info.getShipName());
        holder.address.setText(info.getShippingAddressArea() + " " + info.getStreet());
        // The check icon is made not clickable, so it only displays state and does not take the
        // tap itself.
        holder.isDefaultCheck.setClickable(false);
        // The three default-related lines all compare getIsDefault with IS_DEFAULT: the default
        // address gets a checked icon, the text 默认地址 and the first color, any other gets an
        // unchecked icon, 设为默认 and the second color.
        holder.isDefaultCheck.setChecked(info.getIsDefault() == ShippingAddressInfo.IS_DEFAULT ? true : false);
        holder.isDefaultText.setText(info.getIsDefault() == ShippingAddressInfo.IS_DEFAULT ? "默认地址" : "设为默认");
        holder.isDefaultText.setTextColor(info.getIsDefault() == ShippingAddressInfo.IS_DEFAULT ? Color.parseColor("#09cc9f") : Color.parseColor("#7f7f7f"));
        // Listeners are attached only when a listener is already set at bind time, so
        // setOnAdapterClickListener should be called before rows are bound.
        if (clickListener != null) {
            holder.allLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(info);
                }
            });
            holder.setDefaultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping set-default on the address that is already the default does nothing,
                    // so onSetDefault fires only for a change.
                    if (info.getIsDefault() != ShippingAddressInfo.IS_DEFAULT) {
                        clickListener.onSetDefault(info);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onDeleteClick(info);
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onEditClick(info);
                }
            });
        }
    }

    /**
     * Rows bound while no listener was set stay without click handlers until bound again; rows
     * already wired call whichever listener is current, since they read this field on each tap.
     */
    public void setOnAdapterClickListener(OnShippingAddressAdapterClickListener listener) {
        this.clickListener = listener;
    }

    class ShippingAddressViewHolder {
        @FindViewById(R.id.item_shipping_address_user_name)
        private TextView userName;
        @FindViewById(R.id.item_shipping_address_address)
        private TextView address;
        @FindViewById(R.id.item_shipping_address_all_layout)
        @ColorRes
        private LinearLayout allLayout;
        @FindViewById(R.id.item_shipping_address_is_default)
        private CheckableImageView isDefaultCheck;
        @FindViewById(R.id.item_shipping_address_is_default_text)
        private TextView isDefaultText;
        @FindViewById(R.id.item_shipping_address_set_default)
        private LinearLayout setDefaultLayout;
        @FindViewById(R.id.item_shipping_address_edit)
        private ImageView editButton;
        @FindViewById(R.id.item_shipping_address_delete)
        private ImageView deleteButton;
    }

    public interface OnShippingAddressAdapterClickListener {
        void onItemClick(ShippingAddressInfo info);

        void onSetDefault(ShippingAddressInfo info);

        void onEditClick(ShippingAddressInfo info);

        void onDeleteClick(ShippingAddressInfo info);
    }
}
