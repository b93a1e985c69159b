package cn.velmeria.health.ui.mine.inquiry;

/**
 * The inquiry record list under the name the record adapter uses: the pay countdowns of the list
 * run under InquiryListUI's tag.
 */
public final class InquiryListActivity {
    public static final String TAG = InquiryListUI.TAG;

    private InquiryListActivity() {
    }
}
