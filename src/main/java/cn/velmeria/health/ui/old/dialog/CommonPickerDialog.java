/*
 * The same wheel picker for plain strings. onCreate binds the annotated views, wires the backdrop
 * and Cancel to dismiss and Finish to report getSelectedText, and then loads the stored list.
 * setData before onCreate only stores the list; after onCreate it refills the wheel at once.
 */
package cn.velmeria.health.ui.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.WheelView;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

import java.util.ArrayList;

/**
 * Picks one text of a list on a wheel; Finish hands the chosen text to the listener.
 */
public class CommonPickerDialog extends Dialog {

    public interface onCompleteListener {
        void onComplete(String result);
    }

    @FindViewById(R.id.layout_common_picker_view)
    private View pickerView;
    @FindViewById(R.id.layout_common_picker_cancel)
    private TextView cancelText;
    @FindViewById(R.id.layout_common_picker_finish)
    private TextView finishText;
    @FindViewById(R.id.layout_common_picker_wheel)
    private WheelView wheelView;

    /**
     * Starts empty so that onCreate can fill the wheel even when setData was never called.
     */
    private ArrayList<String> data = new ArrayList<>();
    private onCompleteListener completeListener;

    public CommonPickerDialog(Context context) {
        super(context, R.style.Translucent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_picker);
        ViewInjecter.inject(this);
        pickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative selection sends no callback, but the dialog closes either way.
                if (completeListener != null && wheelView.getSelected() >= 0) {
                    completeListener.onComplete(wheelView.getSelectedText());
                }
                dismiss();
            }
        });
        wheelView.resetData(data);
        // The selection resets to the first text each time data is loaded.
        wheelView.setDefault(0);
    }

    /** The texts to pick from, the first one preselected. */
    public void setData(ArrayList<String> data) {
        // A null list becomes an empty one; the caller's list is kept, not copied.
        this.data = data == null ? new ArrayList<String>() : data;
        // wheelView is set only once onCreate has injected it, so this check tells whether the
        // dialog is created yet.
        if (wheelView != null) {
            wheelView.resetData(this.data);
            wheelView.setDefault(0);
        }
    }

    public void setOnCompleteListener(onCompleteListener listener) {
        this.completeListener = listener;
    }
}
