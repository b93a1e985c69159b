/*
 * Builds a title bar with a patient-picker link and, below it, a block of three label-and-input
 * rows for name, phone and ID number. addInput attaches rows to inputContentContainer, so that
 * container must exist before the first addInput call. It is added to this view only after all
 * rows are built. Callers can hide the link or the input block, set the title bar background, and
 * switch all three inputs between editable and read-only at once.
 */
package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 就诊人信息：标题栏（标题 + 选择就诊人的链接）及姓名、电话、身份证输入项。
 */
public class PatientInfoView extends LinearLayout {
    private LinearLayout titleRl;
    private TextView titleText;
    private TextView linkText;
    private LinearLayout inputContentContainer;
    private EditText nameEdit;
    private EditText telEdit;
    private EditText idEdit;

    public PatientInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        titleRl = new LinearLayout(context);
        titleRl.setPadding(padding * 2, padding, padding * 2, padding);
        titleText = new TextView(context);
        // Width 0 with weight 1 lets the title fill the bar and keeps the link at its right end.
        titleRl.addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        linkText = new TextView(context);
        linkText.setText(R.string.custom_view_appointment_patient_link);
        titleRl.addView(linkText);
        addView(titleRl);
        // Must be created before the addInput calls below, which add their rows to it.
        inputContentContainer = new LinearLayout(context);
        inputContentContainer.setOrientation(VERTICAL);
        nameEdit = addInput(R.string.custom_view_appointment_patient_name);
        telEdit = addInput(R.string.custom_view_appointment_patient_tel);
        idEdit = addInput(R.string.custom_view_appointment_patient_id);
        addView(inputContentContainer);
    }

    private EditText addInput(int labelRes) {
        LinearLayout row = new LinearLayout(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // Side padding only, 16 dp each, with none above or below, unlike the title bar.
        row.setPadding(padding * 2, 0, padding * 2, 0);
        TextView label = new TextView(getContext());
        label.setText(labelRes);
        row.addView(label);
        EditText edit = new EditText(getContext());
        row.addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputContentContainer.addView(row);
        return edit;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setLinkVisible(int visibility) {
        linkText.setVisibility(visibility);
    }

    /** 标题栏背景资源，0 为无背景 */
    public void setTitleRlBackground(int resId) {
        // setBackgroundResource with 0 removes any background.
        titleRl.setBackgroundResource(resId);
    }

    public void setInputContentContainerVisibility(int visibility) {
        inputContentContainer.setVisibility(visibility);
    }

    /**
     * One flag applies to all three inputs; they cannot be locked one by one.
     */
    public void setEditAble(boolean editAble) {
        nameEdit.setEnabled(editAble);
        telEdit.setEnabled(editAble);
        idEdit.setEnabled(editAble);
    }

    public void setName(String name) {
        nameEdit.setText(name);
    }

    public void setTel(String tel) {
        telEdit.setText(tel);
    }

    public void setID(String id) {
        idEdit.setText(id);
    }
}
