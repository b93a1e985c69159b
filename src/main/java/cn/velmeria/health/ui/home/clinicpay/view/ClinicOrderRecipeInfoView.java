/*
 * One recipe row in the clinic order detail, built either from XML or in code through the
 * one-argument constructor. showRecipeInfo writes the recipe name, the department and doctor
 * together in one string, and the amount at two digits. setHeadStatus and setBottomLine let the
 * owner choose, row by row, whether the section head and the divider show. Until they are called,
 * both keep the visibility the layout gives them.
 */
package cn.velmeria.health.ui.home.clinicpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.clinicpay.model.RecipeInfo;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

/**
 * One recipe row of the clinic order detail, with an optional section head above it and a
 * divider below it.
 */
public class ClinicOrderRecipeInfoView extends LinearLayout {
    @FindViewById(R.id.view_clinic_order_recipe_head)
    private TextView headText;
    @FindViewById(R.id.view_clinic_order_recipe_name)
    private TextView nameText;
    @FindViewById(R.id.view_clinic_order_recipe_doctor)
    private TextView doctorText;
    @FindViewById(R.id.view_clinic_order_recipe_amount)
    private TextView amountText;
    @FindViewById(R.id.view_clinic_order_recipe_bottom_line)
    private View bottomLine;

    public ClinicOrderRecipeInfoView(Context context) {
        // Passing null attributes reuses the full constructor, so rows built in code inflate and
        // inject the same way as rows built from XML.
        this(context, null);
    }

    public ClinicOrderRecipeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_clinic_order_recipe_info, this, true);
        // Injection runs after inflation so the annotated fields point at this row's own children.
        ViewInjecter.inject(this, this);
    }

    public void showRecipeInfo(RecipeInfo recipeInfo) {
        nameText.setText(recipeInfo.getRecipeName());
        doctorText.setText(getContext().getString(R.string.clinic_pay_recipe_doctor,
                recipeInfo.getDeptName(), recipeInfo.getDoctorName()));
        amountText.setText(getContext().getString(R.string.clinic_pay_recipe_amount,
                CommonUtils.getDoubleWithDigit(2, recipeInfo.getRecipeAmount())));
    }

    /** View.VISIBLE or View.GONE for the section head. */
    public void setHeadStatus(int visibility) {
        // Any visibility value is passed straight through to the head view.
        headText.setVisibility(visibility);
    }

    /** View.VISIBLE or View.GONE for the divider. */
    public void setBottomLine(int visibility) {
        bottomLine.setVisibility(visibility);
    }
}
