/*
 * Grid cell for an IncrementalViewGroup showing one medicine kind's text and icon. construct
 * inflates the cell layout into this view and fills it, or hides its content when the data is
 * null, and onMeasure forces the cell to be square by giving it the same exact height as its
 * width.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.MedicineFilterKind;

public class MedicineKindGridChildView extends IncrementalViewGroup.IncrementalChildView<MedicineFilterKind> {

    private View filterContainer;

    public MedicineKindGridChildView(Context context) {
        super(context);
    }

    public MedicineKindGridChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MedicineKindGridChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void construct(MedicineFilterKind medicineFilterKind) {

        // With a root given, inflate attaches the layout to this view and returns the root, so
        // topView is this cell.
        LinearLayout topView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.medicine_kind_filter, this);
        filterContainer = topView.findViewById(R.id.medicine_kind_filter_container);
        TextView kindTextView = (TextView) topView.findViewById(R.id.medicine_kind_filter_kind_text);
        ImageView kindIconView = (ImageView) topView.findViewById(R.id.medicine_kind_filter_kind_icon);

        // Null data hides the container and leaves an empty square cell.
        if (medicineFilterKind == null) {
            hideContainer();
        } else {
            kindTextView.setText(medicineFilterKind.getAppWord());
            kindIconView.setImageResource(medicineFilterKind.getmIconResId());
        }
    }

    private void hideContainer() {
        filterContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize gives the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED, so an
        // unspecified width yields a 0 x 0 cell.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        getMeasuredHeight();

        // Square cell: height follows width
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);

        // Passing the width spec as the height gives a 240 x 240 cell for a 240 px column.
        heightMeasureSpec = widthMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
