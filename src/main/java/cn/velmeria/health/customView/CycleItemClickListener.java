package cn.velmeria.health.customView;

import android.view.View;

/**
 * Reports a click on a cycle image, with the position it was created for.
 */
class CycleItemClickListener implements View.OnClickListener {
    private final FindImageCycleView.CyclePagerAdapter adapter;
    private final int position;

    CycleItemClickListener(FindImageCycleView.CyclePagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onImageClick(position, v);
        }
    }
}
