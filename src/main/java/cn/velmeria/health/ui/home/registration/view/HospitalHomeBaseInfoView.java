/*
 * Builds the head of a hospital's home page in code: five children stacked vertically with the
 * picture on top. showHospitalBaseInfo fills all of them from one HospitalDetailInfo.
 */
package cn.velmeria.health.ui.home.registration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.manager.registration.hospital.model.HospitalDetailInfo;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

/**
 * The head of a hospital's home page: its picture, name, level, address and phone.
 */
public class HospitalHomeBaseInfoView extends LinearLayout {

    private final AsyncImageView picView;
    private final TextView nameView;
    private final TextView levelView;
    private final TextView addressView;
    private final TextView phoneView;

    public HospitalHomeBaseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // No layout params are passed, so each child gets the vertical LinearLayout defaults.
        picView = new AsyncImageView(context);
        nameView = new TextView(context);
        levelView = new TextView(context);
        addressView = new TextView(context);
        phoneView = new TextView(context);
        // The order of these addView calls fixes the top-to-bottom order.
        addView(picView);
        addView(nameView);
        addView(levelView);
        addView(addressView);
        addView(phoneView);
    }

    /**
     * info must not be null. Each field is overwritten on every call, so nothing from an earlier
     * hospital remains.
     */
    public void showHospitalBaseInfo(HospitalDetailInfo info) {
        picView.loadUrlImage(info.getHospitalPic());
        nameView.setText(info.getHospitalName());
        levelView.setText(info.getHospitalLevel());
        addressView.setText(info.getHospitalAddress());
        phoneView.setText(info.getHospitalPhone());
    }
}
