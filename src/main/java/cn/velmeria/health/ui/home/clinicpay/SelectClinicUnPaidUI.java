/*
 * Lets the user choose which unpaid prescriptions to pay for, keeps a running total on the submit
 * button, and sends the chosen recipe ids to ClinicPayManager to create an order. The recipe list
 * arrives as a parcelable intent extra. loadData, the adapter's selection listener and the
 * select-all check all write the same shared state: selectedRecipes, totalPrice and
 * hasSelectedRecipes. The submit handler then reads that state. onCreate must inject views before
 * building the adapter and attaching listeners, and loadData runs last because it drives both.
 */
package cn.velmeria.health.ui.home.clinicpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.clinicpay.ClinicPayManager;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayOrderInfo;
import cn.velmeria.health.manager.clinicpay.model.RecipeInfo;
import cn.velmeria.health.manager.clinicpay.model.UnPaidRecipesInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.SelectUnPaidRecipeAdapter;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.CheckableImageView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

public class SelectClinicUnPaidUI extends BaseActivity {
    /**
     * Shared by startActivity and loadData, so both must use this exact key for the
     * UnPaidRecipesInfo extra.
     */
    private static final String EXTRA_INFO_KEY = "info_key";

    @FindViewById(R.id.activity_clinic_pay_no_payment_action_bar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_clinic_pay_no_payment_fill_all_check)
    private CheckableImageView fillAllCheck;
    @FindViewById(R.id.activity_clinic_pay_no_payment_list_view)
    private PullRefreshView listView;
    @FindViewById(R.id.activity_clinic_pay_no_payment_no_data)
    private TextView noDataView;
    @FindViewById(R.id.activity_clinic_pay_no_payment_bottom_bar)
    private RelativeLayout bottomBar;
    @FindViewById(R.id.activity_clinic_pay_no_payment_submit)
    private TextView submitButton;

    @HApplication.Manager
    private ClinicPayManager clinicPayManager;

    private SelectUnPaidRecipeAdapter recipeAdapter;

    private UnPaidRecipesInfo unPaidInfo;

    /**
     * Rebuilt from zero on every updateTotalPrice call; it is never adjusted incrementally.
     */
    private double totalPrice = 0;
    /**
     * Can be null after the select-all check is cleared, which is why the submit handler
     * null-checks it.
     */
    private List<RecipeInfo> selectedRecipes;

    /**
     * True only when the last updateTotalPrice call received a non-empty list; the submit button
     * uses it to choose between submitting and showing a toast.
     */
    private boolean hasSelectedRecipes = false;

    /**
     * Single entry point for callers, so the extra is always stored under EXTRA_INFO_KEY.
     */
    public static void startActivity(Activity activity, UnPaidRecipesInfo info) {
        Intent intent = new Intent(activity, SelectClinicUnPaidUI.class);
        intent.putExtra(EXTRA_INFO_KEY, info);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_pay_no_payment);
        // The @FindViewById fields stay null until this runs, so it must come before initListView
        // and setListeners touch them.
        ViewInjecter.inject(this);
        initListView();
        setListeners();
        loadData();
    }

    private void initListView() {
        recipeAdapter = new SelectUnPaidRecipeAdapter(getContext());
        listView.setAdapter(recipeAdapter);
        listView.setPullRefreshEnable(false);
        listView.setLoadMoreEnable(false);
    }

    private void setListeners() {
        recipeAdapter.setOnRecipeSelectChangeListener(recipeSelectChangeListener);
        fillAllCheck.setOnCheckedChangeListener(selectAllCheckedListener);
        submitButton.setOnClickListener(submitClickListener);
    }

    /**
     * A missing extra still yields a valid screen: an empty list, a total of 0 and the no-data
     * view. Otherwise the whole list starts as the selection and is totalled at once.
     */
    private void loadData() {
        unPaidInfo = getIntent().getParcelableExtra(EXTRA_INFO_KEY);
        if (unPaidInfo == null) {
            recipeAdapter.changeItems(new ArrayList<RecipeInfo>());
            selectedRecipes = new ArrayList<>();
            updateTotalPrice(null);
        } else {
            recipeAdapter.changeItems(unPaidInfo.getRecipeInfoList());
            selectedRecipes = unPaidInfo.getRecipeInfoList();
            updateTotalPrice(unPaidInfo.getRecipeInfoList());
        }
        // Shown checked so the control matches the initial state, where every recipe is counted in
        // the total.
        fillAllCheck.setChecked(true);
        updateEmptyView();
    }

    /**
     * Sums getRecipeAmount over the given list; for example, amounts 12.5 and 30 give 42.5, which
     * is formatted to two digits into the button text. Null or empty input leaves the total at 0
     * and clears hasSelectedRecipes.
     */
    private void updateTotalPrice(@Nullable List<RecipeInfo> infoList) {
        totalPrice = 0;
        if (infoList == null || infoList.size() == 0) {
            hasSelectedRecipes = false;
        } else {
            hasSelectedRecipes = true;
            for (RecipeInfo recipeInfo : infoList) {
                totalPrice += recipeInfo.getRecipeAmount();
            }
        }
        submitButton.setText(getString(R.string.clinic_pay_fill_order_total_price,
                CommonUtils.getDoubleWithDigit(2, totalPrice)));
    }

    /**
     * With no recipes, the bottom bar (and its submit button) is hidden along with the list, so an
     * empty order cannot be submitted from here.
     */
    private void updateEmptyView() {
        if (recipeAdapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the select-all check and the total in step when the user toggles single items in the
     * adapter.
     */
    private SelectUnPaidRecipeAdapter.OnRecipeSelectChangeListener recipeSelectChangeListener = new SelectUnPaidRecipeAdapter.OnRecipeSelectChangeListener() {
        @Override
        public void onAllSelectStateChanged(boolean isAllSelect) {
            fillAllCheck.setChecked(isAllSelect);
        }

        @Override
        public void onSelectedListChanged(@NonNull List<RecipeInfo> selectedRecipes) {
            SelectClinicUnPaidUI.this.selectedRecipes = selectedRecipes;
            updateTotalPrice(selectedRecipes);
        }
    };

    private CheckableImageView.OnCheckedChangeListener selectAllCheckedListener = new CheckableImageView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(View checkableView, boolean isChecked) {
            // Flips every item's selected flag, then hands the list back to the adapter so the
            // checkmarks redraw.
            List<RecipeInfo> items = recipeAdapter.getItems();
            for (RecipeInfo recipeInfo : items) {
                recipeInfo.setSelected(isChecked);
            }
            recipeAdapter.changeItems(items);
            if (isChecked) {
                selectedRecipes = items;
                updateTotalPrice(items);
            } else {
                // Clearing the selection makes updateTotalPrice reset the flag, so a later submit
                // tap shows the "no recipe selected" toast instead of ordering.
                selectedRecipes = null;
                updateTotalPrice(null);
            }
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The inner null and size check returns without any message; only the flag decides
            // whether the toast appears.
            if (hasSelectedRecipes) {
                if (selectedRecipes == null || selectedRecipes.size() == 0){
                    return;
                }
                List<String> idList = new ArrayList<>();
                for (RecipeInfo info : selectedRecipes) {
                    idList.add(info.getRecipeId());
                }
                submitOrder(idList);
            } else {
                showToast(R.string.clinic_pay_select_no_recipe_toast);
            }
        }
    };

    /**
     * The progress dialog is shown before the asynchronous call and dismissed first in the result
     * handler, whatever code comes back.
     */
    private void submitOrder(@NonNull List<String> recipeIds) {
        showIndeterminateProgressDialog();
        clinicPayManager.doClinicPayOrder(unPaidInfo, recipeIds, new OnResultListener<ClinicPayOrderInfo>() {
            @Override
            public void onResult(int resCode, ClinicPayOrderInfo result) {
                handleOrderResult(resCode, result);
            }

            public void handleOrderResult(int resCode, ClinicPayOrderInfo orderInfo) {
                dismissIndeterminateProgressDialog();
                // Code 0 opens the order-filling screen and finishes this one, so Back does not
                // return here; every other code, -100 included, shows the network error toast.
                if (resCode == 0) {
                    FillClinicPayOrderUI.startActivity(getActivity(), orderInfo);
                    finish();
                } else if (resCode == -100) {
                    showToast(getString(R.string.net_error));
                } else {
                    showToast(getString(R.string.net_error));
                }
            }
        });
    }
}
