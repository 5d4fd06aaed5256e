package gsn.zingplay.utils.social;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zing.zalo.zalosdk.oauth.ZaloOAuth;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentService;

import gsn.game.GameTest;
import gsn.game.ZingPlayActivity;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ZaloUtilsTest extends GameTest {

    private ZingPlayActivity game;

    @Before
    public void startSignedOut() throws Exception {
        game = startGame();
        ZaloOAuth.Instance.unauthenticate();
        ZaloOAuth.Instance.friendIds.clear();
        ZaloPaymentService.Instance.paid = false;
    }

    /** Gives Zalo's login result back to the game, as the Zalo app would. */
    private void answerLogin(Intent result) {
        // Takes the oldest activity started for a result. It is null if ZaloUtils launched
        // nothing, and then reading .intent throws.
        Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(ZaloOAuth.ZALO_PACKAGE, login.getPackage());
        // Robolectric delivers this to the activity's onActivityResult with the request code the
        // intent was started with.
        shadowOf(game).receiveResult(login, Activity.RESULT_OK, result);
    }

    private void installZalo() {
        PackageInfo zalo = new PackageInfo();
        zalo.packageName = ZaloOAuth.ZALO_PACKAGE;
        // With this package known, getPackageInfo succeeds, so ZaloOAuth.authenticate launches
        // Zalo instead of calling onZaloNotInstalled.
        shadowOf(game.getPackageManager()).installPackage(zalo);
    }

    private Intent signedIn() {
        return new Intent().putExtra(ZaloOAuth.EXTRA_UID, 42L).putExtra(ZaloOAuth.EXTRA_CODE, "code-1")
                .putExtra(ZaloOAuth.EXTRA_NAME, "Lan");
    }

    @Test
    public void authenticateAnswersLoginZalo() {
        // Trace: Zalo is not installed here, so login_zalo gets error -1 with an empty token.
        // After install, the next call launches Zalo and the answer's error -7 is passed on. The
        // third launch is answered signed in, giving error 0 and token code-1. The last call
        // already has a valid code, so it answers the same without launching Zalo.
        ZaloUtils.authenticate();
        installZalo();
        ZaloUtils.authenticate();
        answerLogin(new Intent().putExtra(ZaloOAuth.EXTRA_ERROR, -7));
        ZaloUtils.authenticate();
        answerLogin(signedIn());
        ZaloUtils.authenticate();

        // Proves the last authenticate call started no activity.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("{\"error\":-1,\"access_token\":\"\"}", "{\"error\":-7,\"access_token\":\"\"}",
                "{\"error\":0,\"access_token\":\"code-1\"}", "{\"error\":0,\"access_token\":\"code-1\"}"),
                receivedBy("login_zalo"));
        assertEquals("42", ZaloUtils.getZaloID());
        assertEquals("code-1", ZaloUtils.getZaloOauthCODE());
    }

    @Test
    public void profileOfTheSignedInUserReachesTheEngine() {
        installZalo();
        ZaloUtils.authenticate();
        answerLogin(signedIn());
        ZaloUtils.getProfile();

        // Built from the uid 42 and name "Lan" given at login.
        assertEquals(Collections.singletonList("{\"id\":42,\"name\":\"Lan\"}"), receivedBy("onZaloGetProfile"));
    }

    @Test
    public void friendsAreReadAPageAtATime() throws Exception {
        // With no friends, the message carries an empty data array.
        ZaloUtils.getFriends();
        for (long id = 1; id <= 120; id++) {
            ZaloOAuth.Instance.friendIds.add(id);
        }
        ZaloUtils.getFriends();

        assertEquals(2, receivedBy("getFriends").size());
        // Every getFriends message is also sent as getInvitableFriends, with the same text and in
        // the same order.
        assertEquals(receivedBy("getFriends"), receivedBy("getInvitableFriends"));
        assertEquals(0, new JSONObject(receivedBy("getFriends").get(0)).getJSONArray("data").length());
        JSONObject page = new JSONObject(receivedBy("getFriends").get(1));
        assertEquals(0, page.getInt("error"));
        JSONArray friends = page.getJSONArray("data");
        assertEquals(120, friends.length());
        for (int i = 0; i < 120; i++) {
            assertEquals(String.valueOf(i + 1), friends.getJSONObject(i).getString("uID"));
        }
    }

    @Test
    public void paymentIsSignedAndOnlyAPaidOneAnswers() throws Exception {
        // While unpaid, the payment service answers onCancel, and nothing is sent to login_zalo.
        ZaloUtils.payment("user", "77", "", "100");
        assertTrue(receivedBy("login_zalo").isEmpty());

        ZaloPaymentInfo order = ZaloPaymentService.Instance.lastOrder;
        assertEquals(Long.parseLong(game.ZALO_ID), order.appID);
        assertEquals("user:77", order.embedData);
        // The leading "" makes + join the longs as text. For example, appID 5 and amount 100
        // become "5…100…" with no separators, in this field order.
        String fields = "" + order.appID + order.appTranxID + order.amount + order.appTime + order.description
                + order.embedData;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(game.ZALO_PAYMENT_KEY.getBytes(UTF_8), "HmacSHA256"));
        // The mac must be lowercase hex HMAC-SHA256 over those fields with ZALO_PAYMENT_KEY.
        // BigInteger drops leading zero bytes, so %064x pads the 32-byte digest back to 64 hex
        // digits.
        assertEquals(String.format("%064x", new BigInteger(1, mac.doFinal(fields.getBytes(UTF_8)))), order.mac);

        ZaloPaymentService.Instance.paid = true;
        ZaloUtils.payment("user", "77", "", "100");
        // A paid order calls onComplete, which sends {"error":0}.
        assertEquals(Collections.singletonList("{\"error\":0}"), receivedBy("login_zalo"));
    }
}
