/*
 * Builds, in code, the rows of a child patient's card: a title, a name row with a caller-set
 * prompt, birthday and sex rows with fixed labels, a guardian-name row, and a block with the
 * guardian's ID and phone. Each row comes from newRow, which pads it and attaches it to the given
 * parent at once, so rows appear in creation order. Callers set the texts and toggle the title,
 * birthday, sex and detail block through the visibility setters. The detail block starts hidden.
 */
package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 儿童就诊人信息：标题、儿童姓名、生日、性别，以及监护人（代理人）姓名、证件号、电话。
 */
public class ChildInfoView extends LinearLayout {
    private LinearLayout titleContainer;
    private TextView titleText;
    private TextView nameTipText;
    private TextView nameText;
    private LinearLayout birthdayContainer;
    private LinearLayout sexContainer;
    private TextView contactNameText;
    private LinearLayout contactInfoDetailContainer;
    private TextView contactIdText;
    private TextView contactTelText;

    public ChildInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleContainer = new LinearLayout(context);
        titleText = new TextView(context);
        titleContainer.addView(titleText);
        addView(titleContainer);
        // The name row gets no fixed label; its first TextView is the prompt that setNameTip
        // fills.
        LinearLayout nameRow = newRow(this);
        nameTipText = new TextView(context);
        nameRow.addView(nameTipText);
        nameText = new TextView(context);
        nameRow.addView(nameText);
        birthdayContainer = newRow(this);
        addLabel(birthdayContainer, R.string.custom_view_appointment_child_birthday);
        birthdayContainer.addView(new TextView(context));
        sexContainer = newRow(this);
        addLabel(sexContainer, R.string.custom_view_appointment_child_sex);
        sexContainer.addView(new TextView(context));
        LinearLayout contactRow = newRow(this);
        addLabel(contactRow, R.string.custom_view_appointment_child_contact_name);
        contactNameText = new TextView(context);
        contactRow.addView(contactNameText);
        contactInfoDetailContainer = new LinearLayout(context);
        contactInfoDetailContainer.setOrientation(VERTICAL);
        // Starts GONE, so the guardian's ID and phone stay hidden until
        // setContactInfoDetailContainerVisible shows them.
        contactInfoDetailContainer.setVisibility(GONE);
        // These rows are attached to the inner container rather than to this view, so hiding the
        // container hides both at once.
        LinearLayout idRow = newRow(contactInfoDetailContainer);
        addLabel(idRow, R.string.custom_view_appointment_child_contact_id);
        contactIdText = new TextView(context);
        idRow.addView(contactIdText);
        LinearLayout telRow = newRow(contactInfoDetailContainer);
        addLabel(telRow, R.string.custom_view_appointment_child_contact_tel);
        contactTelText = new TextView(context);
        telRow.addView(contactTelText);
        // Added last, so the detail block sits below the guardian-name row.
        addView(contactInfoDetailContainer);
    }

    /**
     * Attaches the row to parent before returning it, so callers only add children, and the order
     * of newRow calls fixes the order of rows. Padding is 16 dp at the sides and 8 dp above and
     * below.
     */
    private LinearLayout newRow(LinearLayout parent) {
        LinearLayout row = new LinearLayout(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        row.setPadding(padding * 2, padding, padding * 2, padding);
        parent.addView(row);
        return row;
    }

    /**
     * Appends the label at the end of the row, so it must be called before the row's value view is
     * added for the label to sit on its left.
     */
    private void addLabel(LinearLayout row, int labelRes) {
        TextView label = new TextView(getContext());
        label.setText(labelRes);
        row.addView(label);
    }

    public void setTitleContainerVisible(int visibility) {
        titleContainer.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setNameTip(String tip) {
        nameTipText.setText(tip);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setBirthdayContainerVisible(int visibility) {
        birthdayContainer.setVisibility(visibility);
    }

    public void setSexContainerVisible(int visibility) {
        sexContainer.setVisibility(visibility);
    }

    public void setContactName(String name) {
        contactNameText.setText(name);
    }

    public void setContactInfoDetailContainerVisible(int visibility) {
        contactInfoDetailContainer.setVisibility(visibility);
    }

    public void setContactId(String id) {
        contactIdText.setText(id);
    }

    public void setContactTel(String tel) {
        contactTelText.setText(tel);
    }
}
