/*
 * Checks the VIP flow for a freshly signed-in user against a StubServer. A newly built BecomeVIPUI
 * must first show the become-VIP title and method. A health card number is then keyed into
 * HealthCardUI and submitted twice. The first submission, before the server knows the card, must
 * raise the invalid-card toast and leave the screen open. After MineModule registers the card as
 * paid, the same submission must finish the screen and start VIPSuccessActivity. A BecomeVIPUI
 * built afterwards must then show the renewal title.
 */
package cn.velmeria.health.mine;

import static cn.velmeria.health.mine.MineTestSupport.open;
import static cn.velmeria.health.mine.MineTestSupport.signInNewUser;
import static cn.velmeria.health.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.ui.BecomeVIPUI;
import cn.velmeria.health.ui.HealthCardUI;
import cn.velmeria.health.ui.VIPSuccessActivity;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MineModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The VIP path: a non-member is offered membership, bought with a paid health card; a member is offered the renewal. */
@RunWith(RobolectricTestRunner.class)
public class MineVipTest {
    private StubServer server;
    private MineModule mine;
    private AccountModule.User user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        mine = server.module(MineModule.class);
        user = signInNewUser(server.module(AccountModule.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNonVipSeesTheBecomeVipPathAndAPaidCardMakesAMember() throws Exception {
        BecomeVIPUI become = Robolectric.buildActivity(BecomeVIPUI.class).setup().get();
        String becomeTitle = become.getString(R.string.me_be_become_vip);
        // The title appears only after the screen's asynchronous load is answered, so the test
        // waits instead of asserting at once.
        waitFor(() -> Screens.texts(become).contains(becomeTitle));
        assertTrue(Screens.texts(become).contains(become.getString(R.string.set_method_become_vip)));

        // the health card: one nobody paid for is refused, a paid one makes the user a member
        HealthCardUI card = open(become, R.id.activity_health_card_layout);
        EditText number = card.findViewById(R.id.health_card_num_input);
        for (char c : "880012345678".toCharArray()) { // key by key: the field groups the digits as typed
            // Inserting at getSelectionEnd rather than appending puts each digit where the cursor
            // stands after any reformatting the previous key caused.
            number.getText().insert(number.getSelectionEnd(), String.valueOf(c));
        }
        ((HActionBar.OnActionBarClickListerner) card).onActionBarClickListener(2);
        String invalid = card.getString(R.string.set_health_card_invalid);
        // ShadowToast keeps the latest toast text. Waiting for an exact match on the invalid-card
        // string gives the server's refusal time to arrive.
        waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card.isFinishing());

        // Registers the same number as paid. The second submission below is identical to the
        // first, so only this server-side change can turn the refusal into success.
        mine.addPaidHealthCard("880012345678", 365);
        ((HActionBar.OnActionBarClickListerner) card).onActionBarClickListener(2);
        waitFor(card::isFinishing);
        // getNextStartedActivity takes the first intent the card screen started, so this also
        // requires that VIPSuccessActivity was the first screen it launched.
        assertEquals(VIPSuccessActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        BecomeVIPUI renew = Robolectric.buildActivity(BecomeVIPUI.class).setup().get();
        String renewTitle = renew.getString(R.string.me_upgrade_vip_renew);
        waitFor(() -> Screens.texts(renew).contains(renewTitle));
    }
}
