/*
 * Lists the user's shipping addresses, either to pick one and return it to the caller (choice
 * mode) or to manage them (operate mode). The list is first filled from the manager's cache and
 * then replaced by a network fetch, which pull-to-refresh repeats. Deletes and default changes go
 * through the manager. The list is redrawn from cache through a change listener that is registered
 * in onCreate and removed in onDestroy. New addresses are made on the detail screen, opened for a
 * result, and when the caller tag matches the order-filling screen that result is passed straight
 * back.
 */
package cn.velmeria.health.ui.mine.score.market.shippingaddress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.shippingaddress.ShippingAddressInfo;
import cn.velmeria.health.manager.mine.shippingaddress.ShippingAddressManager;
import cn.velmeria.health.ui.adapter.ShippingAddressAdapter;
import cn.velmeria.health.ui.mine.score.market.myorder.FillIntegralOrderUI;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class PersonalShippingAddressUI extends BaseActivity {
    /**
     * Shared by the cache and network load paths and replaced wholesale by each, never merged;
     * updateEmptyTips and the failed set-default path both read whichever list was stored last.
     */
    private List<ShippingAddressInfo> addressList = new ArrayList<>();
    public static final int ACTION_CHOICE = 1;
    public static final int ACTION_OPERATE = 2;
    /**
     * Used for every launch of the detail screen, so onActivityResult handles the auto-opened and
     * button-opened cases the same way.
     */
    private static final int requestCode = 1;
    public static final String START_ACTION = "start_action";
    public static final String FROM_TAG = "from_tag";
    public static final String SHIPPING_ADDRESS_INFO = "shipping_address_info";

    private String fromTag;
    private int startAction;

    @FindViewById(R.id.activity_user_shipping_address_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_user_shipping_address_list_view)
    private PullRefreshView listView;
    @FindViewById(R.id.activity_user_shipping_address_create_new_one)
    private TextView createButton;
    @FindViewById(R.id.activity_user_shipping_address_create_tips)
    private TextView createTipsView;

    @HApplication.Manager
    private ShippingAddressManager addressManager;

    private ShippingAddressAdapter adapter;

    /**
     * Choice mode: on RESULT_OK the caller finds the picked or newly created address under
     * SHIPPING_ADDRESS_INFO.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String fromTag) {
        Intent intent = new Intent(activity, PersonalShippingAddressUI.class);
        intent.putExtra(START_ACTION, ACTION_CHOICE);
        intent.putExtra(FROM_TAG, fromTag);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Operate mode: started without a result, so item taps do nothing and only editing actions
     * apply.
     */
    public static void startActivity(Context activity, String tag) {
        Intent intent = new Intent(activity, PersonalShippingAddressUI.class);
        intent.putExtra(START_ACTION, ACTION_OPERATE);
        intent.putExtra(FROM_TAG, tag);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_shipping_address_ui);
        ViewInjecter.inject(this);
        initViews();
        bindListeners();
        // Views must be injected before initViews touches them, and listeners are bound before
        // loading so that manager changes arriving during the load already redraw the list.
        loadInitialAddresses();
    }

    private void initViews() {
        fromTag = getIntent().getStringExtra(FROM_TAG);
        // A missing extra falls back to operate mode.
        startAction = getIntent().getIntExtra(START_ACTION, ACTION_OPERATE);

        adapter = new ShippingAddressAdapter(getContext());
        adapter.setOnAdapterClickListener(adapterClickListener);
        listView.setAdapter(adapter);
        // Load-more is off because one fetch returns the whole list.
        listView.setLoadMoreEnable(false);
        listView.setPullRefreshEnable(true);

        actionBar.setTitleText(getString(R.string.personal_shipping_address_title));
    }

    private void bindListeners() {
        actionBar.setOnActionBarClickListener(actionBarListener);
        createButton.setOnClickListener(createClickListener);

        listView.setOnPullRefreshListener(pullRefreshListener);

        addressManager.addOnShippingAddressChangeListener(addressChangeListener);
    }

    private void loadInitialAddresses() {
        // In choice mode with an empty cache, the create screen opens at once; the check uses only
        // the cache, before the network fetch has returned, and the list still loads underneath.
        if (startAction == ACTION_CHOICE && addressManager.getListFromCache().size() == 0) {
            ShippingAddressDetailUI.startActivityForResult(getActivity(), requestCode);
        }
        refreshAddressList();
        fetchAddressesFromNet();
    }

    private void fetchAddressesFromNet() {
        addressManager.getShoppingAddressFromNet(new OnResultListener<List<ShippingAddressInfo>>() {
            @Override
            public void onResult(int result, List<ShippingAddressInfo> addressList) {
                // The spinner is stopped on both outcomes so a failed fetch does not leave it
                // running.
                listView.stopPullRefresh();
                // Only result 0 counts as success; on any other code the previously shown list
                // stays.
                if (result == 0) {
                    // Qualified because the callback parameter shadows the field.
                    PersonalShippingAddressUI.this.addressList = addressList;
                    adapter.changeItems(PersonalShippingAddressUI.this.addressList);
                    updateEmptyTips();
                } else {
                    showToast(getString(R.string.find_item_get_no_net));
                }
            }
        });
    }

    /**
     * Called at start and by each manager change callback, so the screen always mirrors the cache
     * at that moment.
     */
    private void refreshAddressList() {
        addressList = addressManager.getListFromCache();
        adapter.changeItems(addressList);
        updateEmptyTips();
    }

    private void confirmDeleteAddress(final ShippingAddressInfo info) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.personal_shipping_address_delete_dialog_message))
                .setPositiveButton(getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAddress(info);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The list is not updated in this callback; a removed row disappears only through
     * addressChangeListener.
     */
    private void deleteAddress(ShippingAddressInfo info) {
        showIndeterminateProgressDialog();
        addressManager.deleteShoppingAddress(ShippingAddressManager.OPE_TYPE_DELETE, info, new OnResultListener<Void>() {
            @Override
            public void onResult(int result, Void aVoid) {
                dismissIndeterminateProgressDialog();
                if (result != 0) {
                    showToast(getString(R.string.personal_shipping_address_delete_failed));
                }
            }
        });
    }

    /**
     * Only the chosen item is changed here; other items' flags and the redraw on success are left
     * to the manager's change callback.
     */
    private void setDefaultAddress(final ShippingAddressInfo info) {
        showIndeterminateProgressDialog();
        // The flag is set on the item itself before the request is sent, and cleared again if the
        // request fails.
        info.setIsDefault(ShippingAddressInfo.IS_DEFAULT);
        addressManager.changeShippingAddress(ShippingAddressManager.OPE_TYPE_SET_DEFAULT, info, new OnResultListener<ShippingAddressInfo>() {
            @Override
            public void onResult(int result, ShippingAddressInfo shippingAddressInfo) {
                if (result == 0) {
                    showToast(R.string.personal_shipping_address_setDefault_success);
                } else {
                    info.setIsDefault(ShippingAddressInfo.NOT_DEFAULT);
                    // Redraws so the reverted flag is visible again.
                    adapter.changeItems(addressList);
                    showToast(R.string.personal_shipping_address_change_failed);
                }
                dismissIndeterminateProgressDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before teardown so the manager no longer calls refreshAddressList on a
        // destroyed screen.
        addressManager.removeOnShippingAddressChangeListener(addressChangeListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The case label names the class constant because the parameter of the same name shadows
        // it.
        switch (requestCode) {
            case PersonalShippingAddressUI.requestCode:
                // Example: the detail screen returns RESULT_OK with an address; if this screen was
                // opened from the order-filling screen, the address is forwarded and both close.
                // Otherwise the list stays open, and this branch breaks before the cancel check.
                if (resultCode == RESULT_OK && data != null) {
                    if (fromTag != null && fromTag.equals(FillIntegralOrderUI.TAG)) {
                        ShippingAddressInfo info = data.getParcelableExtra(SHIPPING_ADDRESS_INFO);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(SHIPPING_ADDRESS_INFO, info);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                    break;
                }
                // A cancel from the auto-opened create screen also closes this screen when it
                // serves the order-filling screen, so the user returns there directly.
                if (resultCode == RESULT_CANCELED && fromTag != null && fromTag.equals(FillIntegralOrderUI.TAG)) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }


    private void updateEmptyTips() {
        if (addressList.size() == 0) {
            createTipsView.setVisibility(View.VISIBLE);
        } else {
            createTipsView.setVisibility(View.GONE);
        }
    }

    /*--------------------------
     * EventCallbacks
     *---------------------------
     */
    private View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShippingAddressDetailUI.startActivityForResult(getActivity(), requestCode);
        }
    };

    private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {
        @Override
        public void onPullDownRefresh(PullRefreshView refreshView) {
            fetchAddressesFromNet();
        }
    };

    private HActionBar.OnActionBarClickListener actionBarListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int id) {
            switch (id) {
                // back button
                case HActionBar.FUNCTION_BACK:
                    onBackPressed();
                    break;
            }
            return false;
        }
    };


    /**
     * Each event reloads the entire list from cache; the info argument is not used.
     */
    private ShippingAddressManager.OnShippingAddressChangeListener addressChangeListener = new ShippingAddressManager.OnShippingAddressChangeListener() {
        @Override
        public void onShippingAddressCreated(ShippingAddressInfo info) {
            refreshAddressList();
        }

        @Override
        public void onShippingAddressChanged(ShippingAddressInfo info) {
            refreshAddressList();
        }

        @Override
        public void onShippingAddressDeleted(ShippingAddressInfo info) {
            refreshAddressList();
        }
    };

    private ShippingAddressAdapter.OnShippingAddressAdapterClickListener adapterClickListener = new ShippingAddressAdapter.OnShippingAddressAdapterClickListener() {
        @Override
        public void onItemClick(ShippingAddressInfo info) {
            // Only choice mode returns the tapped address; in operate mode a tap is ignored.
            if (startAction == ACTION_CHOICE) {
                Intent intent = new Intent();
                intent.putExtra(SHIPPING_ADDRESS_INFO, info);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onDeleteClick(ShippingAddressInfo info) {
            confirmDeleteAddress(info);
        }


        @Override
        public void onEditClick(ShippingAddressInfo info) {
            // Opened without a result; saved edits reach this list only through the change
            // listener.
            ShippingAddressDetailUI.startActivity(getContext(), info);
        }

        @Override
        public void onSetDefault(ShippingAddressInfo info) {
            setDefaultAddress(info);
        }
    };
}
