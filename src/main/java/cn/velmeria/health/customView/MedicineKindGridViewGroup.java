/*
 * Lays out medicine filter kinds as a vertical stack of horizontal rows of five weighted cells,
 * one MedicineKindGridChildView per item, with this group as the click listener.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.velmeria.health.entity.MedicineFilterKind;

import java.util.ArrayList;

public class MedicineKindGridViewGroup extends IncrementalViewGroup<MedicineFilterKind> {

	public MedicineKindGridViewGroup(Context context) {
		super(context);
	}

	public MedicineKindGridViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MedicineKindGridViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void constructViewGroup(ArrayList<MedicineFilterKind> list) {

		// A null or empty list returns before removeAllViews, so rows built by an earlier call
		// stay on screen.
		if(list == null || list.size() == 0) return;
		this.removeAllViews();
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		int gridIndex = 1;
		LinearLayout gridcontainer = null;
		for(int i = 0; i < list.size();i++){
			// gridIndex is the next free slot in the current row, counted from 1; once it passes 5
			// a new row starts.
			if(gridcontainer == null || gridIndex > 5){
				gridcontainer = new LinearLayout(mContext);
				gridcontainer.setLayoutParams(linearParams);
				gridcontainer.setOrientation(LinearLayout.HORIZONTAL);
				this.addView(gridcontainer);
				gridIndex = 1;
			}
			MedicineKindGridChildView gridView = new MedicineKindGridChildView(mContext);
			gridView.setLayoutParams(gridParams);
			gridView.setChildViewData(list.get(i));

			gridView.setOnClickListener(this);
			gridcontainer.addView(gridView);
			gridIndex++;
		}
		// Padding keeps each cell at one fifth of the width. Seven items leave gridIndex at 3, so
		// three empty, unclickable cells fill slots 3 to 5. With five or fewer items the single
		// row stays short, and its cells stretch across the full width.
		if(list.size() > 5){
			while (gridIndex <= 5){
				MedicineKindGridChildView gridView = new MedicineKindGridChildView(mContext);
				gridView.setChildViewData(null);
				gridView.setLayoutParams(gridParams);
				gridcontainer.addView(gridView);
				gridIndex++;
			}
		}
	}
}
