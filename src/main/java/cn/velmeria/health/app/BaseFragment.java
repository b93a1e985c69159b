package cn.velmeria.health.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.handler.MessageSender;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the app's fragments: fills the {@link HApplication.Manager} fields when attached, lets
 * the fragment register for application-wide messages ({@link #registHandler(int)}) that reach
 * {@link #handleMessage(Message)}, and keeps the report date and "more depth" listener the report
 * pages share.
 */
public class BaseFragment extends Fragment {

    private final Set<Integer> registeredMessages = new HashSet<>();

    private Handler handler;

    private String insertDt;

    private MoreDepthBtnClickListener moreDepthBtnClickListener;

    private boolean isSingleReport;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        HApplication.getInstance().injectManagers(this);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            for (Integer what : registeredMessages) {
                MessageSender.unregister(what, handler);
            }
            registeredMessages.clear();
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public BaseActivity getBaseaActivity() {
        return getBaseActivity();
    }

    /** This fragment's handler on the UI thread; its messages go to {@link #handleMessage}. */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    BaseFragment.this.handleMessage(msg);
                }
            };
        }
        return handler;
    }

    /** Receives the application messages this fragment registered for. */
    public void handleMessage(Message msg) {
    }

    /** Makes the application-wide messages with this id (MessageSender) reach handleMessage. */
    public void registHandler(int what) {
        registeredMessages.add(what);
        MessageSender.register(what, getHandler());
    }

    public void unregistHandler(int what) {
        registeredMessages.remove(what);
        if (handler != null) {
            MessageSender.unregister(what, handler);
        }
    }

    /**
     * The view to return from onCreateView: a view kept from an earlier creation is first taken
     * out of the parent it still has.
     */
    public View checkView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public void showToast(int resId) {
        getBaseActivity().showToast(resId);
    }

    public void showToast(CharSequence text) {
        getBaseActivity().showToast(text);
    }

    public void showIndeterminateProgressDialog() {
        getBaseActivity().showIndeterminateProgressDialog();
    }

    public void dismissIndeterminateProgressDialog() {
        getBaseActivity().dismissIndeterminateProgressDialog();
    }

    public String getInsertDt() {
        return insertDt;
    }

    public void setInsertDt(String insertDt) {
        this.insertDt = insertDt;
    }

    public MoreDepthBtnClickListener getMoreDepthBtnClickListener() {
        return moreDepthBtnClickListener;
    }

    public void setMoreDepthBtnClickListener(MoreDepthBtnClickListener listener) {
        this.moreDepthBtnClickListener = listener;
    }

    public boolean isSingleReport() {
        return isSingleReport;
    }

    public void setIsSingleReport(boolean isSingleReport) {
        this.isSingleReport = isSingleReport;
    }
}
