package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.entity.registration.ExpertInfo;

/** A doctor row's click on the booking doctor list: reports the row's doctor and position. */
class DoctorItemOnClickListener implements View.OnClickListener {
    private final SelectDoctorAdapter adapter;
    private final ExpertInfo item;
    private final int position;

    DoctorItemOnClickListener(SelectDoctorAdapter adapter, ExpertInfo item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onDoctorItemClick(item, position);
    }
}
