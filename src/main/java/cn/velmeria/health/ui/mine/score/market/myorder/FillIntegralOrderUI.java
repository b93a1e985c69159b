/*
 * Order-confirmation screen for exchanging one goods item for points. It needs a GoodsDetail
 * passed in the intent, then loads the user's default shipping address asynchronously. Only when
 * that load succeeds does it fill in the goods views; a failed load closes the screen. The chosen
 * address lives in shippingAddress, which can change in three ways: through the address manager's
 * change listener, through the result of the address picker, or it stays null when no address
 * exists. Submitting sends the goods id, type, address id and integral to HealthMarketManager, and
 * success hands RESULT_OK back to the caller.
 */
package cn.velmeria.health.ui.mine.score.market.myorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.market.HealthMarketManager;
import cn.velmeria.health.manager.mine.market.model.GoodsDetail;
import cn.velmeria.health.manager.mine.market.model.GoodsExchangeResultInfo;
import cn.velmeria.health.manager.mine.shippingaddress.ShippingAddressInfo;
import cn.velmeria.health.manager.mine.shippingaddress.ShippingAddressManager;
import cn.velmeria.health.ui.mine.score.market.shippingaddress.PersonalShippingAddressUI;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * 填写订单信息页面
 */
public class FillIntegralOrderUI extends BaseActivity{
    public static final String TAG=FillIntegralOrderUI.class.getSimpleName();
    /**
     * Intent extra key for the Parcelable GoodsDetail, read back in onCreate.
     */
    static final String EXTRA_GOODS_DETAIL="key_goods_detail";
    /**
     * Request code for the address picker; onActivityResult only takes an address from a result
     * that carries this code.
     */
    private static final int REQUEST_CODE_SELECT_ADDRESS=666;
    /**
     * Stays null until an address is loaded or picked, and goes back to null when the selected
     * address is deleted with no local default left; submitOrder reads null as "open the picker
     * instead of ordering".
     */
    private ShippingAddressInfo shippingAddress;
    private GoodsDetail goodsDetail;
    @FindViewById(R.id.action_bar)
    private HActionBar actionBar;
    /**
     * Filled through the HApplication.Manager annotation, not by ViewInjecter. The default-address
     * load, the change listener registration and onDestroy all use it.
     */
    @HApplication.Manager
    private ShippingAddressManager addressManager;

    @FindViewById(R.id.ll_info)
    private LinearLayout infoLayout;
    @FindViewById(R.id.tv_choose_address)
    private TextView chooseAddressText;
    @FindViewById(R.id.tv_person_info)
    private TextView personInfoText;
    @FindViewById(R.id.tv_address)
    private TextView addressText;

    @FindViewById(R.id.aiv_goods)
    private AsyncImageView goodsImage;
    @FindViewById(R.id.tv_goods_name)
    private TextView goodsNameText;
    @FindViewById(R.id.tv_goods_score)
    private TextView goodsScoreText;
    @FindViewById(R.id.tv_price)
    private TextView priceText;

    @FindViewById(R.id.tv_order_result)
    private TextView totalIntegralText;
    @FindViewById(R.id.tv_submit_order)
    private TextView submitBtn;

    /**
     * Launches with startActivityForResult so the caller receives RESULT_OK after a successful
     * exchange.
     */
    public static void startActivityForResult(Activity context,GoodsDetail goodsDetail,int reqCode){
        Intent intent=new Intent(context,FillIntegralOrderUI.class);
        intent.putExtra(EXTRA_GOODS_DETAIL,goodsDetail);
        context.startActivityForResult(intent,reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_integral_order);
        // Runs after setContentView so the annotated view ids resolve against the inflated layout.
        ViewInjecter.inject(this);

        goodsDetail=getIntent().getParcelableExtra(EXTRA_GOODS_DETAIL);
        // Without goods there is nothing to show or submit, so the screen closes before any
        // network call or listener registration.
        if(goodsDetail==null){
            finish();
            return;
        }

        loadDefaultAddress();
        bindListeners();
    }

    private void loadDefaultAddress() {
        // Blocks the screen until the default address answers; the result handler dismisses the
        // dialog on both success and failure.
        showIndeterminateProgressDialog();

        addressManager.getDefaultShipAddress(new OnResultListener<ShippingAddressInfo>() {
            @Override
            public void onResult(int code, ShippingAddressInfo result) {
               handleDefaultAddress(code,result);
            }

            public void handleDefaultAddress(int code,ShippingAddressInfo result){
                dismissIndeterminateProgressDialog();

                // On success the result is stored even if it is null; refreshAddress then switches
                // to the add-address prompt. Goods info is filled only on this path, so it is
                // never shown when the address load fails.
                if(code==0){
                    shippingAddress=result;
                    refreshAddress(shippingAddress);
                    fillGoodsInfo();
                }else{
                    // Any nonzero code closes the screen and shows the network error message.
                    finish();
                    showToast(R.string.net_error);
                }
            }
        });
    }

    /**
     * Keeps the on-screen address in step with address edits made elsewhere while this screen is
     * open.
     */
    private ShippingAddressManager.OnShippingAddressChangeListener addressChangeListener=new ShippingAddressManager.OnShippingAddressChangeListener() {
        @Override
        public void onShippingAddressCreated(ShippingAddressInfo shipAddress) {
            // A newly created address always replaces the current selection, whether or not one
            // was set.
            shippingAddress=shipAddress;
            refreshAddress(shippingAddress);
        }

        @Override
        public void onShippingAddressChanged(ShippingAddressInfo shipAddress) {
            // An edit is applied only when its id matches the selected address. When nothing is
            // selected, any edited address becomes the selection.
            if(shippingAddress!=null){
                if(shippingAddress.getId().equals(shipAddress.getId())){
                    shippingAddress=shipAddress;
                    refreshAddress(shippingAddress);
                }
            }else{
                shippingAddress=shipAddress;
                refreshAddress(shippingAddress);
            }
        }

        @Override
        public void onShippingAddressDeleted(ShippingAddressInfo shipAddress) {
            // Only deleting the selected address matters. The selection falls back to the locally
            // cached default, or to null, which shows the add-address prompt.
            if(shippingAddress!=null&&shippingAddress.getId().equals(shipAddress.getId())){
                ShippingAddressInfo shippingAddressInfo=addressManager.getDefaultAddressFromLocal();
                if(shippingAddressInfo!=null){
                    shippingAddress=shippingAddressInfo;
                }else{
                    shippingAddress=null;
                }
                refreshAddress(shippingAddress);
            }
        }
    };

    private void bindListeners() {
        addressManager.addOnShippingAddressChangeListener(addressChangeListener);

        chooseAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives TAG to identify the caller; the chosen address comes back
                // through onActivityResult.
                PersonalShippingAddressUI.startActivityForResult(getActivity(),
                        REQUEST_CODE_SELECT_ADDRESS,TAG);
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a rapid repeat tap so one exchange is not sent twice.
                if(isFastDoubleClick())
                    return;

                submitOrder();
            }
        });
    }

    private void fillGoodsInfo() {
        goodsImage.loadUrlImage(goodsDetail.getGoodsPic());
        goodsNameText.setText(goodsDetail.getGoodsName());
        goodsScoreText.setText(String.format(getString(R.string.health_market_please_integral),
                goodsDetail.getIntegral()));
        // The price is formatted with a digit argument of 2 and shown struck through; the total
        // line below shows the integral amount.
        priceText.setText(String.format(getString(R.string.health_market_goods_price_rmb),
                CommonUtils.getDoubleWithDigit(2,goodsDetail.getGoodsPrice())));
        priceText.getPaint().setStrikeThruText(true);
        totalIntegralText.setText(String.format(getString(R.string.health_market_total_integral),
                goodsDetail.getIntegral()));
    }

    private void submitOrder() {
        // With no address, submitting opens the picker instead of placing the order.
        if(shippingAddress==null){
            PersonalShippingAddressUI.startActivityForResult(getActivity(),
                    REQUEST_CODE_SELECT_ADDRESS,TAG);
        }else{
            showIndeterminateProgressDialog();
            // Argument order is goods id, goods type, address id, then the integral amount to
            // spend.
            getManager(HealthMarketManager.class).doGoodsExchange(goodsDetail.getGoodsId(),
                    goodsDetail.getGoodsType(), shippingAddress.getId(), goodsDetail.getIntegral(),
                    new OnResultListener<GoodsExchangeResultInfo>() {
                @Override
                public void onResult(int code, GoodsExchangeResultInfo result) {
                    handleExchangeResult(code,result);
                }

                public void handleExchangeResult(int code, GoodsExchangeResultInfo result){
                    dismissIndeterminateProgressDialog();
                    // On success, RESULT_OK is returned with no data intent.
                    if (code == 0) {
                        setResult(Activity.RESULT_OK,null);
                        finish();
                    } else if (code == -1) {
                        showToast(R.string.net_error);
                    } else {
                        // For any other code, the server's own code is read from the result. Each
                        // known value shows its own message, and unknown values show nothing. In
                        // all of these cases the screen then closes.
                        switch (result.getCode()) {
                            case -895:
                                showToast(R.string.health_market_upper_limit);
                                break;
                            case -896:
                                showToast(R.string.health_market_exchange_failed);
                                break;
                            case -897:
                                showToast(R.string.health_market_address_error);
                                break;
                            case -898:
                                showToast(R.string.health_market_integral_lack);
                                break;
                            case -899:
                                showToast(R.string.health_market_goods_empty);
                                break;
                            case -102:
                                showToast(R.string.health_market_no_data);
                                break;
                            default:
                                break;
                        }
                        finish();
                    }
                }
            });
        }
    }

    private void refreshAddress(ShippingAddressInfo shippingAddressInfo) {
        if(shippingAddressInfo!=null){
            // With an address present, the prompt text invites choosing a different one and the
            // detail block is shown; otherwise the block is hidden and the text invites adding
            // one.
            chooseAddressText.setText(getString(R.string.health_market_please_choose_address));
            infoLayout.setVisibility(View.VISIBLE);
            // Name and phone number share one text view, separated by a run of spaces.
            String personInfo=shippingAddressInfo.getShipName()+"       "
                    +shippingAddressInfo.getPhoneNumber();
            personInfoText.setText(personInfo);
            addressText.setText(shippingAddressInfo.getShippingAddressAll());
        }else{
            infoLayout.setVisibility(View.GONE);
            chooseAddressText.setText(getString(R.string.health_market_please_add_address));
            personInfoText.setText("");
            addressText.setText("");
        }
    }

    /**
     * Asks before leaving. The positive button closes the screen without submitting; the negative
     * button only dismisses the dialog.
     */
    private void showQuitDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_tip);
        builder.setMessage(R.string.health_market_quit_order_dialog_tip);
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the address manager stops calling back into this
        // finished activity.
        addressManager.removeOnShippingAddressChangeListener(addressChangeListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful pick carries the address under the "shipping_address_info" extra. A cancel
        // or any other request falls through to super and keeps the current selection.
        if(requestCode==REQUEST_CODE_SELECT_ADDRESS&&resultCode==RESULT_OK){
            shippingAddress=data.getParcelableExtra("shipping_address_info");
            refreshAddress(shippingAddress);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
