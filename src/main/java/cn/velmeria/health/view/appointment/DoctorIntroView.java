package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A doctor's speciality and introduction. Long texts are folded to a few lines; a click on the
 * arrow line unfolds or folds them again.
 */
public class DoctorIntroView extends LinearLayout {
    private static final int FOLDED_LINES = 3;

    private final TextView goodAtView;
    private final TextView introView;
    private final TextView arrowView;
    private boolean unfolded;

    public DoctorIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        goodAtView = new TextView(context);
        introView = new TextView(context);
        arrowView = new TextView(context);
        arrowView.setText("\u2228");
        arrowView.setVisibility(GONE);
        addView(goodAtView);
        addView(introView);
        addView(arrowView);
        arrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unfolded = !unfolded;
                fold();
            }
        });
        fold();
    }

    public void setGoodAtContent(String goodAt) {
        goodAtView.setText(goodAt);
    }

    public void setIntroductionContent(String intro) {
        introView.setText(intro);
    }

    /** The arrow shows when the texts are longer than the folded lines. */
    public void showArrowState() {
        boolean longText = goodAtView.getText().length() + introView.getText().length() > 60;
        arrowView.setVisibility(longText ? VISIBLE : GONE);
    }

    private void fold() {
        goodAtView.setMaxLines(unfolded ? Integer.MAX_VALUE : FOLDED_LINES);
        introView.setMaxLines(unfolded ? Integer.MAX_VALUE : FOLDED_LINES);
        arrowView.setText(unfolded ? "\u2227" : "\u2228");
    }
}
