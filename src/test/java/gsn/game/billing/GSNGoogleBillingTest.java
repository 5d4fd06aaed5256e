/*
 * Exercises GSNGoogleBilling end to end. servePlay registers a billing service for Play's bind
 * intent, and the tests read back the JSON that reached the game under iap_products_detail and
 * iap_purchase_state. Each test clears the static instance and starts the game before anything
 * else, so without servePlay the bind finds no service.
 */
package gsn.game.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;

import gsn.game.GameTest;
import gsn.game.ZingPlayActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class GSNGoogleBillingTest extends GameTest {

    private ZingPlayActivity game;
    private PlayBillingService play;

    @Before
    public void startGameWithPlay() {
        // Clears the static instance so that state from an earlier test does not carry over.
        GSNGoogleBilling._inst = null;
        game = startGame();
        play = new PlayBillingService(RuntimeEnvironment.getApplication());
    }

    /** Registers the stand-in for Play's billing intent, as the host would. */
    private void servePlay() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding that intent then connects to play. The tests fill its owned list before opening
        // and watch the list shrink as purchases are consumed.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), play);
    }

    /**
     * Builds purchase JSON with the four fields Purchase reads, deriving the order id from the
     * token; for example, token t1 gives order-t1.
     */
    private static String purchaseJson(String sku, String token) {
        return "{\"orderId\":\"order-" + token + "\",\"productId\":\"" + sku
                + "\",\"developerPayload\":\"\",\"purchaseToken\":\"" + token + "\"}";
    }

    private void openAndWait(String ids) throws InterruptedException {
        GSNGoogleBilling.openIAP(ids);
        waitFor(() -> !receivedBy("iap_products_detail").isEmpty());
    }

    private List<String> purchaseStates() {
        return receivedBy("iap_purchase_state");
    }

    @Test
    public void openSendsProductDetailsAndOwnedPurchases() throws Exception {
        servePlay();
        play.owned.add(new String[] {purchaseJson("a", "t1"), "sig1"});
        // The id list holds empty entries, yet the asserts expect details for exactly a and b, so
        // empty ids are skipped.
        GSNGoogleBilling.openIAP("a,,b,");
        waitFor(() -> !purchaseStates().isEmpty());

        JSONObject details = new JSONObject(receivedBy("iap_products_detail").get(0));
        assertEquals(2, details.length());
        assertEquals("a", new JSONObject(details.getString("a")).getString("productId"));
        assertEquals("b", new JSONObject(details.getString("b")).getString("productId"));
        JSONObject owned = new JSONObject(purchaseStates().get(0));
        // Owned purchases are reported with result 1, a count in num, and data0 and signature0 for
        // the first purchase.
        assertEquals(1, owned.getInt("result"));
        assertEquals(1, owned.getInt("num"));
        assertEquals(purchaseJson("a", "t1"), owned.getString("data0"));
        assertEquals("sig1", owned.getString("signature0"));
    }

    @Test
    public void purchaseBeforeSetupAnswersErrorAndSetsUpAgain() throws Exception {
        // No service is registered yet, so setup cannot bind and hasInit stays false.
        GSNGoogleBilling.openIAP("a");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GSNGoogleBilling.instance().hasInit);
        GSNGoogleBilling.purchase("a");
        shadowOf(Looper.getMainLooper()).idle();
        // Purchasing before setup answers result 3 and launches no buy intent.
        assertEquals(Arrays.asList("{\"result\":3}"), purchaseStates());
        assertNull(shadowOf(game).getLastIntentSenderRequest());

        servePlay();
        // With the service now registered, the same purchase call sets billing up again, as the
        // product details arriving show.
        GSNGoogleBilling.purchase("a");
        waitFor(() -> !receivedBy("iap_products_detail").isEmpty());
        assertTrue(new JSONObject(receivedBy("iap_products_detail").get(0)).has("a"));
    }

    @Test
    public void purchaseAnswersCancelledErrorPaidThenWaiting() throws Exception {
        servePlay();
        openAndWait("a");
        // A second copy brought to front finishes at once; its destroy leaves the game's billing alone
        Robolectric.buildActivity(ZingPlayActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).create().destroy();
        // One request code covers every purchase below, and each onActivityResult answers the
        // purchase started just before it.
        int code = GSNGoogleBilling.IAP_REQUEST_CODE;

        GSNGoogleBilling.purchase("a");
        assertNotNull(shadowOf(game).getLastIntentSenderRequest());
        game.onActivityResult(code, Activity.RESULT_CANCELED, null);
        GSNGoogleBilling.purchase("a");
        game.onActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        GSNGoogleBilling.purchase("a");
        game.onActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseJson("a", "t1")).putExtra("INAPP_DATA_SIGNATURE", "sig1"));
        GSNGoogleBilling.purchase("a");

        List<String> states = purchaseStates();
        assertEquals(4, states.size());
        // Cancel gives 4, and a RESPONSE_CODE of 6 gives 3. A paid result with data gives 1 with
        // data0 and signature0, and the purchase asked for right after it gives 2.
        assertEquals(4, new JSONObject(states.get(0)).getInt("result"));
        assertEquals(3, new JSONObject(states.get(1)).getInt("result"));
        JSONObject paid = new JSONObject(states.get(2));
        assertEquals(1, paid.getInt("result"));
        assertEquals(purchaseJson("a", "t1"), paid.getString("data0"));
        assertEquals("sig1", paid.getString("signature0"));
        assertEquals("{\"result\":2}", states.get(3));
    }

    @Test
    public void purchasesAreConsumedOneAfterTheOther() throws Exception {
        servePlay();
        play.owned.add(new String[] {purchaseJson("a", "t1"), "s1"});
        play.owned.add(new String[] {purchaseJson("a", "t2"), "s2"});
        openAndWait("a");
        waitFor(() -> !purchaseStates().isEmpty());

        // JSON that does not parse is never queued for consumption.
        GSNGoogleBilling.purchaseSuccess("not a purchase", "s0");
        assertTrue(GSNGoogleBilling.instance().queueConsume.isEmpty());
        GSNGoogleBilling.purchaseSuccess(purchaseJson("a", "t1"), "s1");
        GSNGoogleBilling.purchaseSuccess(purchaseJson("a", "t2"), "s2");

        // Only the first is consumed until its answer is handled
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Polls until a task reaches the main looper, which is the first consume's posted answer,
        // then checks that exactly one purchase is still owned.
        for (int i = 0; i < 500 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, play.owned.size());
        // Running that one answer lets the queue move on to t2. Of the two purchase calls that
        // follow, one answers 2 and the other launches a buy intent.
        looper.runOneTask();
        GSNGoogleBilling.purchase("a");
        waitFor(() -> play.owned.isEmpty() && GSNGoogleBilling.instance().queueConsume.isEmpty());
        GSNGoogleBilling.purchase("a");

        assertEquals(2, purchaseStates().size());
        assertEquals("{\"result\":2}", purchaseStates().get(1));
        assertNotNull(shadowOf(game).getLastIntentSenderRequest());
    }
}
