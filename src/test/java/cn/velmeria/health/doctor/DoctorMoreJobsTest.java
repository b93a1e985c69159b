/*
 * Runs more doctor, medicine and inquiry flows under Robolectric against a StubServer. Each flow
 * starts from a tab screen, a notification or a built Intent. setUp starts the server, signs in a
 * new user and grants start permissions, and tests put data into the server's modules where they
 * need it. The helper next waits for the program to start a given activity and opens it, dropping
 * other Intents started on the way, while rows counts a list's data rows. texts and findText walk
 * view trees for text, and showPage plays the web engine's title callback that Robolectric never
 * makes.
 */
package cn.velmeria.health.doctor;

import static cn.velmeria.health.Screens.waitFor;
import static cn.velmeria.health.doctor.DoctorTestSupport.closeOpened;
import static cn.velmeria.health.doctor.DoctorTestSupport.open;
import static cn.velmeria.health.doctor.DoctorTestSupport.signInNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.MedicineKindGridChildView;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.SymptomInfo;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.ui.DoctorReplyTipUI;
import cn.velmeria.health.ui.HealthAuditoriumUI;
import cn.velmeria.health.ui.HotWordSearchInputUI;
import cn.velmeria.health.ui.HotWordSerarchUI;
import cn.velmeria.health.ui.MedicineSearchUI;
import cn.velmeria.health.ui.UserQuestionListUI;
import cn.velmeria.health.ui.common.sweep.SweepUI;
import cn.velmeria.health.ui.common.webview.BrowserUI;
import cn.velmeria.health.ui.SymptomListUI;
import cn.velmeria.health.ui.TabMainUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.home.doctor.inquiryhistory.GZDoctorInquiryHistoryDetailUI;
import cn.velmeria.health.ui.home.doctor.inquiryhistory.GZDoctorInquiryHistoryListUI;
import cn.velmeria.health.ui.home.medicinal.MedicineListUI;
import cn.velmeria.health.ui.inquiryref.InquiryCommonDiseasesDetailUI;
import cn.velmeria.health.ui.inquiryref.InquiryCommonDiseasesListUI;
import cn.velmeria.health.ui.inquiryref.InquiryHotDepartmentUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.CommonModule;
import cn.velmeria.stub.server.DoctorModule;
import cn.velmeria.stub.server.MessageModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The auditorium's doctor talks (IVR), the symptom list, the inquiry tab's common diseases, a
 * doctor's evaluations and finished inquiries, the VIP pages a doctor's VIP price opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorMoreJobsTest {
    private StubServer server;
    private AccountModule.User user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        user = signInNewUser(server.module(AccountModule.class));
        Screens.grantStartPermissions();
    }

    @After
    public void tearDown() {
        closeOpened();
        server.stop();
    }

    /** Waits for the program to start an activity of the type, then opens it. */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        // Polls the queue of started Intents without taking the head unless it is the wrong one.
        // An Intent with no component, or for another class, is dropped and polling goes on. An
        // empty queue keeps the wait going, and an Intent for the wanted class ends it.
        waitFor(() -> {
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (last != null && (last.getComponent() == null || !type.getName().equals(last.getComponent().getClassName()))) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return last != null;
        });
        // Takes the matching Intent off the queue, so a later call to next sees only later starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return open(Robolectric.buildActivity(type, intent));
    }

    private static int rows(ListView list) {
        // Counts data rows only. An adapter of 12 items with one header and one footer gives 10,
        // and a list with no adapter yet counts as 0.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theAuditoriumListsTheDoctorsTalksPageByPage() throws Exception {
        Intent askTab = new Intent(RuntimeEnvironment.getApplication(), TabMainUI.class)
                .putExtra(TabMainUI.EXTRA_DATA_KEY_TAB_ID, TabMainUI.TAB_MAIN_ASK_DOCTOR);
        TabMainUI tabs = open(Robolectric.buildActivity(TabMainUI.class, askTab));
        // The auditorium entry need not be in the view tree as soon as the tab activity opens, so
        // it is awaited before the click.
        waitFor(() -> tabs.findViewById(R.id.auditorium) != null);
        tabs.findViewById(R.id.auditorium).performClick();

        HealthAuditoriumUI auditorium = next(HealthAuditoriumUI.class);
        ListView list = (ListView) auditorium.findViewById(R.id.master_ivr_list_plv);
        // The first page holds ten talks.
        waitFor(() -> rows(list) == 10);
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The assertion message lists every text on the screen, so a failure shows what was there
        // instead.
        assertTrue(Screens.texts(auditorium).toString(), "高血压患者的日常血压管理".contentEquals(
                ((TextView) first.findViewById(R.id.item_health_auditorium_list_audio_name)).getText()));

        // the next page follows the cursor the first one gave
        auditorium.onLoadMore(null);
        // The second page adds two talks, bringing the total to 12.
        waitFor(() -> rows(list) == 12);
        // The header count plus 11 is the twelfth data row, the last talk of the second page.
        View last = list.getAdapter().getView(list.getHeaderViewsCount() + 11, null, list);
        assertEquals("更年期的情绪与睡眠",
                ((TextView) last.findViewById(R.id.item_health_auditorium_list_audio_name)).getText().toString());
    }

    @Test
    public void theSymptomListComesFromTheServerAndASymptomOpensItsMedicines() throws Exception {
        Intent searchTab = new Intent(RuntimeEnvironment.getApplication(), TabMainUI.class)
                .putExtra(TabMainUI.EXTRA_DATA_KEY_TAB_ID, TabMainUI.TAB_MAIN_SEARCH_MEDICINE);
        TabMainUI tabs = open(Robolectric.buildActivity(TabMainUI.class, searchTab));
        waitFor(() -> tabs.findViewById(R.id.symptom_layout) != null);
        tabs.findViewById(R.id.symptom_layout).performClick();

        SymptomListUI symptoms = next(SymptomListUI.class);
        // The symptom letter list keeps its ListView as its first child.
        ListView list = (ListView) ((ViewGroup) symptoms.findViewById(R.id.master_symptom_letter_list_shlv)).getChildAt(0);
        waitFor(() -> rows(list) == 7);
        SymptomInfo first = (SymptomInfo) list.getAdapter().getItem(0);
        // Any of the seven symptoms is accepted, so the test does not depend on which one sorts
        // first.
        assertTrue(Arrays.asList("发热", "腹泻", "咳嗽", "头痛", "头晕", "胸闷", "心悸").contains(first.getAppSymptomName()));
        // a drug for that symptom in the drug server's catalogue
        server.module(CommonModule.class).drugsByBarCode.put("6900000000017", new CommonModule.Drug(20017, "6900000000017",
                "对乙酰氨基酚片", "泰诺林", "示例制药有限公司", "用于普通感冒或流行性感冒引起的发热。", "口服，一次1片。",
                "偶见皮疹。", "严重肝肾功能不全者禁用。", "对乙酰氨基酚", 9.5, 1, 1, true, "解热镇痛药", first.getNetSymptomName()));
        // The drug is registered under the chosen symptom's net name before the click, so the
        // medicine list's request for that symptom can find it.
        list.performItemClick(null, 0, 0);

        MedicineListUI medicines = next(MedicineListUI.class);
        ListView drugs = medicines.findViewById(R.id.activity_medicine_list_medicine_list);
        // Scans every current data row, offset by the header count, for the registered drug's
        // Chinese name, since other drugs may share the list.
        waitFor(() -> {
            for (int i = 0; i < rows(drugs); i++) {
                if ("对乙酰氨基酚片".equals(((DrugInfo) drugs.getAdapter().getItem(drugs.getHeaderViewsCount() + i)).getNameCN())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aHotWordSearchedListsItsMedicines() throws Exception {
        Intent searchTab = new Intent(RuntimeEnvironment.getApplication(), TabMainUI.class)
                .putExtra(TabMainUI.EXTRA_DATA_KEY_TAB_ID, TabMainUI.TAB_MAIN_SEARCH_MEDICINE);
        TabMainUI tabs = open(Robolectric.buildActivity(TabMainUI.class, searchTab));
        waitFor(() -> tabs.findViewById(R.id.hot_word_layout) != null);
        tabs.findViewById(R.id.hot_word_layout).performClick();
        HotWordSerarchUI hotWords = next(HotWordSerarchUI.class);
        // The hot-word screen's input area leads on to a separate search input screen.
        hotWords.findViewById(R.id.activity_hot_word_search_input_layout).performClick();

        HotWordSearchInputUI input = next(HotWordSearchInputUI.class);
        ((EditText) input.findViewById(R.id.activity_search_input_inputet)).setText("板蓝根");
        // Searching the typed word starts the medicine list, which must hold exactly one match.
        input.findViewById(R.id.activity_search_input_searchtv).performClick();
        MedicineListUI medicines = next(MedicineListUI.class);
        ListView drugs = medicines.findViewById(R.id.activity_medicine_list_medicine_list);
        waitFor(() -> rows(drugs) == 1);
        assertEquals("板蓝根颗粒", ((DrugInfo) drugs.getAdapter().getItem(drugs.getHeaderViewsCount())).getNameCN());
    }

    @Test
    public void theOlderSearchScreensDiabetesKindListsItsMedicine() throws Exception {
        MedicineSearchUI search = open(Robolectric.buildActivity(MedicineSearchUI.class));
        // The kind grid's first child holds the kind views, and its child at index 1 is the
        // diabetes kind.
        ViewGroup kinds = (ViewGroup) ((ViewGroup) search.findViewById(R.id.medicine_search_kind_gridviewgroup)).getChildAt(0);
        MedicineKindGridChildView diabetes = (MedicineKindGridChildView) kinds.getChildAt(1);
        // the kind's keywords ("糖尿病;") come with the disease groups
        waitFor(() -> diabetes.getChildViewData().getKeyArray() != null);
        // The click comes only once the kind's keywords are set.
        diabetes.performClick();
        MedicineListUI medicines = next(MedicineListUI.class);
        ListView drugs = medicines.findViewById(R.id.activity_medicine_list_medicine_list);
        waitFor(() -> rows(drugs) == 1);
        assertEquals("盐酸二甲双胍片", ((DrugInfo) drugs.getAdapter().getItem(drugs.getHeaderViewsCount())).getNameCN());
    }

    @Test
    public void theDoctorReplyNoticeOpensTheTipAndThenTheQuestionList() throws Exception {
        // The notice is posted through the system NotificationManager, whose shadow keeps the
        // posted notifications.
        LocalNotificationManager.playDoctorReplyNotice("王建国");
        NotificationManager notices = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric begins each test with no notifications, so index 0 is the notice just
        // posted.
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        // The pending intent is not fired. Its saved Intent is opened directly as the tip screen.
        Intent tipIntent = shadowOf(notice.contentIntent).getSavedIntent();
        DoctorReplyTipUI tip = open(Robolectric.buildActivity(DoctorReplyTipUI.class, tipIntent));
        assertEquals("王建国" + tip.getString(R.string.ask_doctor_reply_your_topic),
                DoctorTestSupport.text(tip, R.id.activity_doctor_reply_tip_contenttv));

        tip.findViewById(R.id.activity_doctor_reply_tip_check_immediatelybtn).performClick();
        // The tip screen closes itself when the check button is pressed.
        assertTrue(tip.isFinishing());
        // The tap must also start the question list screen.
        next(UserQuestionListUI.class);
    }

    @Test
    public void theInquiryTabOpensACommonDiseaseWithItsDoctors() throws Exception {
        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        tabs.findViewById(R.id.inquiry_ref).performClick();
        // The common-diseases entry is awaited after switching to the inquiry tab, since it need
        // not exist at once.
        waitFor(() -> tabs.findViewById(R.id.inquiry_ref_common_diseases) != null);
        tabs.findViewById(R.id.inquiry_ref_common_diseases).performClick();

        InquiryCommonDiseasesListUI diseases = next(InquiryCommonDiseasesListUI.class);
        ListView groups = (ListView) diseases.findViewById(R.id.common_diseases_type);
        waitFor(() -> rows(groups) > 0);
        // Each group row holds a container of disease-name views, and the first name is the one
        // clicked.
        View group = groups.getAdapter().getView(0, null, groups);
        ViewGroup names = (ViewGroup) group.findViewById(R.id.item_common_diseases_group_diseases);
        assertEquals("高血压", ((TextView) names.getChildAt(0)).getText().toString());
        names.getChildAt(0).performClick();

        InquiryCommonDiseasesDetailUI detail = next(InquiryCommonDiseasesDetailUI.class);
        // The doctor's name showing marks that the detail answer is in.
        waitFor(() -> Screens.texts(detail).contains("赵志刚"));
        // The description must appear with two ideographic spaces (U+3000) in front as its indent.
        assertTrue(Screens.texts(detail).toString(),
                Screens.texts(detail).contains("\u3000\u3000" + "高血压是以体循环动脉压增高为主要特征的慢性病，需长期控制血压、低盐饮食、规律服药。"));
    }

    /** The user's evaluation of a doctor, through the request the video evaluation screen sends (op 2005). */
    private void evaluate(String docId, String content) throws Exception {
        // -100 marks that no answer has come yet. Any code the callback delivers ends the wait,
        // and only 0 passes.
        final int[] code = {-100};
        HApplication.getInstance().getManager(VideoDoctorManager.class)
                .addForDoctorComment(content, null, 5, docId, 0, 0, c -> code[0] = c);
        waitFor(() -> code[0] != -100);
        assertEquals(0, code[0]);
    }

    @Test
    public void aHotDepartmentListsItsInquiryDoctors() throws Exception {
        // the inquiry tab lists the hot departments; the first is the heart department
        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        tabs.findViewById(R.id.inquiry_ref).performClick();
        waitFor(() -> tabs.findViewById(R.id.inquiry_ref_hot_departments) != null);
        ViewGroup depts = (ViewGroup) tabs.findViewById(R.id.inquiry_ref_hot_departments);
        // Four hot departments must be shown before the first one is clicked.
        waitFor(() -> depts.getChildCount() == 4);
        assertEquals("心血管内科", ((TextView) depts.getChildAt(0)).getText().toString());
        depts.getChildAt(0).performClick();
        InquiryHotDepartmentUI hot = next(InquiryHotDepartmentUI.class);
        ListView doctors = (ListView) hot.findViewById(R.id.hot_dept_list_view);
        waitFor(() -> rows(doctors) == 1);
        // The row's texts are gathered recursively, since the doctor's name may sit in any nested
        // text view.
        List<String> shown = texts(doctors.getAdapter().getView(doctors.getHeaderViewsCount(), null, doctors));
        assertTrue(shown.toString(), shown.contains("赵志刚"));
    }

    private static List<String> texts(View v) {
        // Gathers texts depth-first in child order. Visibility is not checked, so hidden views
        // count too, unlike findText.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void aDoctorsFinishedInquiryOpensItsConversation() throws Exception {
        DoctorModule doctors = server.module(DoctorModule.class);
        MessageModule messages = server.module(MessageModule.class);
        // three finished inquiries with the doctor; the first one holds the doctor's advice
        String[] questions = {"头晕两天，血压偏高", "胸闷气短一周", "心跳偏快怎么办"};
        for (String question : questions) {
            // The inquiries are started, paid and ended one after another, so the last question
            // asked is the newest.
            String inquiryId = doctors.startTxImgInquiry(String.valueOf(user.uid), "301", question);
            doctors.payInquiry(inquiryId);
            if (question.equals(questions[0])) {
                // The advice is posted to the first inquiry before that inquiry ends, so its
                // conversation holds the text the history detail must show.
                messages.postMessage(Long.parseLong(inquiryId), 5301, "建议每天早晚各测一次血压");
            }
            messages.endInquiry(Long.parseLong(inquiryId));
        }
        // The evaluation goes to the same doctor 301 whose page is checked below.
        evaluate("301", "医生讲解很细致");

        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        tabs.findViewById(R.id.inquiry_ref).performClick();
        waitFor(() -> tabs.findViewById(R.id.inquiry_ref_doctor) != null);
        tabs.findViewById(R.id.inquiry_ref_doctor).performClick();
        GZDoctorListUI list = next(GZDoctorListUI.class);
        ListView listView = (ListView) list.findViewById(R.id.gz_doctor_list);
        waitFor(() -> rows(listView) > 0);
        // The first doctor in the list is opened. The checks below rely on it being 301, the
        // doctor the inquiries went to.
        listView.getAdapter().getView(listView.getHeaderViewsCount(), null, listView).performClick();

        GZDoctorDetailUI detail = next(GZDoctorDetailUI.class);
        // the doctor page shows the newest two and offers the rest
        waitFor(() -> Screens.texts(detail).contains("心跳偏快怎么办"));
        assertTrue(Screens.texts(detail).contains("胸闷气短一周"));
        // The first question asked is the oldest of the three, so it is left off the page.
        assertTrue(!Screens.texts(detail).contains("头晕两天，血压偏高"));
        // the doctor page lists the users' evaluations under the related inquiries
        ListView page = (ListView) detail.findViewById(R.id.gz_video_doctor_detail_lv);
        // The page's own list holds the evaluations, and exactly the one given above.
        assertEquals(1, rows(page));
        View evaluation = page.getAdapter().getView(page.getHeaderViewsCount(), null, page);
        assertEquals("医生讲解很细致",
                ((TextView) evaluation.findViewById(R.id.item_video_doc_evaluate_content)).getText().toString());
        // findText skips hidden views, so the more link clicked is one the user can see.
        findText(detail.getWindow().getDecorView(), detail.getString(R.string.doctor_detail_more)).performClick();

        GZDoctorInquiryHistoryListUI all = next(GZDoctorInquiryHistoryListUI.class);
        ListView allList = (ListView) all.findViewById(R.id.activity_doctor_inquiry_history_list_list_view);
        // The full history lists all three inquiries.
        waitFor(() -> rows(allList) == 3);
        // The list runs newest first, so index 2 after the headers is the oldest, the first
        // question asked.
        View oldest = allList.getAdapter().getView(allList.getHeaderViewsCount() + 2, null, allList);
        assertEquals(questions[0], ((TextView) oldest.findViewById(R.id.item_related_inquiry_question)).getText().toString());
        oldest.performClick();

        GZDoctorInquiryHistoryDetailUI history = next(GZDoctorInquiryHistoryDetailUI.class);
        // The conversation shows the advice posted to that inquiry.
        waitFor(() -> Screens.texts(history).contains("建议每天早晚各测一次血压"));
    }

    /**
     * A user who is no VIP taps the VIP half of a VIP doctor's price bar: the VIP home page opens,
     * its right button the card exchange page, and that page's right button the card scanner.
     */
    @Test
    public void theVipPriceOfADoctorOpensTheVipPagesAndTheCardScanner() throws Exception {
        // the stand-in's doctor 304 has a VIP price
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GZDoctorDetailUI.class)
                .putExtra(GZDoctorDetailUI.GZ_DOCTOR_DETAIL_ID, "304")
                .putExtra(GZDoctorDetailUI.INQUIRY_FROM, new InquiryFrom("疾病问诊", "1.1"));
        // The local Intent named open does not hide the static open method, since Java keeps
        // variable and method names apart.
        GZDoctorDetailUI doctor = open(Robolectric.buildActivity(GZDoctorDetailUI.class, open));
        // once the doctor's detail is back the picture-text inquiry is chosen and the VIP bar shows
        waitFor(() -> Screens.texts(doctor).contains("吴敏"));
        // With a VIP price, the VIP bottom bar replaces the plain one.
        assertEquals(View.VISIBLE, doctor.findViewById(R.id.gz_doctor_detail_bottom_bar_vip).getVisibility());
        assertEquals(View.GONE, doctor.findViewById(R.id.gz_doctor_detail_bottom_bar).getVisibility());
        doctor.findViewById(R.id.inquiry_tx_vip_right).performClick();

        BrowserUI home = next(BrowserUI.class);
        // showPage hands the page its title and returns the address the browser loaded, which must
        // be the VIP member page.
        assertEquals(HConfig.vipMemberUrl, showPage(home, "VIP会员中心"));
        ((HActionBar) home.findViewById(R.id.activity_browser_actionbar)).findViewWithTag(2).performClick();

        // Tapping the action-bar button tagged 2 started a second BrowserUI, for the card exchange
        // page.
        BrowserUI exchange = next(BrowserUI.class);
        assertEquals(HConfig.vipExchangeUrl, showPage(exchange, "会员卡兑换"));
        View scan = ((HActionBar) exchange.findViewById(R.id.activity_browser_actionbar)).getRightButton();
        assertEquals(View.VISIBLE, scan.getVisibility());
        scan.performClick();
        // The very next started Intent is taken here without next, so the scanner must be the
        // first activity started after the tap.
        Intent sweep = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SweepUI.class.getName(), sweep.getComponent().getClassName());
        // The code-type extra must be 3. Reading it with a default of 0 makes a missing extra fail
        // the check.
        assertEquals(3, sweep.getIntExtra("cn.velmeria.health.ui.extra_key_code_type", 0));
    }

    /** A doctor's page opened with the source text alone shows the doctor. */
    @Test
    public void aDoctorsPageOpenedWithTheSourceTextAloneShowsTheDoctor() throws Exception {
        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        // The page is started through the class's own startActivity helper, and next picks up the
        // Intent that helper starts.
        GZDoctorDetailUI.startActivity(tabs, "304", "");
        GZDoctorDetailUI doctor = next(GZDoctorDetailUI.class);
        waitFor(() -> Screens.texts(doctor).contains("吴敏"));
    }

    /**
     * The browser's page as the web engine would show it (Robolectric's loads none): its title
     * handed to the browser. Returns the address the browser loaded.
     */
    private static String showPage(BrowserUI browser, String title) throws Exception {
        // Robolectric's WebView loads no page, so the chrome client the browser set is given the
        // title by hand.
        WebView web = browser.findViewById(R.id.activity_browser_browser_wv);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        // The shadow remembers the last address passed to loadUrl.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The first shown text view with the text. */
    private static View findText(View v, String text) {
        // A hidden view hides its whole subtree, so nothing under a GONE or INVISIBLE view can
        // match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Children are searched in order and the first match wins; null comes back when no shown
        // view has the text.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
