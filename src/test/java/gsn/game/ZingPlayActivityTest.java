/*
 * Checks the game activity's start-up and how activity results reach the engine. Each test starts
 * the activity through Robolectric, then inspects either the activity's state or the JSON answers
 * that GameTest recorded.
 */
package gsn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.Session;
import com.facebook.widget.FacebookDialog;

import gsn.zingplay.utils.social.GoogleUtils;

import java.net.InetAddress;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

public class ZingPlayActivityTest extends GameTest {

    @Test
    public void startReadsMetaDataAndHandsTheEngineItsView() throws Exception {
        ActivityController<ZingPlayActivity> controller = Robolectric.buildActivity(ZingPlayActivity.class);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.0.1"));
        // The Wi-Fi address is set on the shadow WifiManager before setup so the activity sees it
        // when it starts.
        shadowOf((WifiManager) controller.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ZingPlayActivity game = controller.setup().get();

        // The started activity publishes itself as the static instance that HandleHelper uses to
        // reach the GL thread.
        assertSame(game, ZingPlayActivity.instance);
        assertEquals("192.168.0.1", ZingPlayActivity.getLocalIpAddress());
        // Each expected string pairs with the field at the same position in the second list.
        assertEquals(Arrays.asList("ZingPlay", "zingplay", "100000000000000", "1000000000000000000",
                "placeholder-zalo-secret", "placeholder-zalo-payment-key", "placeholder-appsflyer-key",
                "placeholder-google-play-key"),
                Arrays.asList(game.APP_NAME, game.GAME_CODE, game.FACEBOOK_ID, game.ZALO_ID, game.ZALO_SECRET,
                        game.ZALO_PAYMENT_KEY, game.APPSFLYER_ID, game.GOOGLE_IAP_CODE));
        assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // Keep-screen-on is a window flag, so its bit is tested in the attributes mask.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void copyBroughtToFrontFinishesAndLeavesInstance() {
        ZingPlayActivity first = startGame();
        // A copy created with FLAG_ACTIVITY_BROUGHT_TO_FRONT must finish during create and leave
        // instance pointing at the first activity.
        Intent toFront = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ZingPlayActivity copy = Robolectric.buildActivity(ZingPlayActivity.class, toFront).create().get();

        assertTrue(copy.isFinishing());
        assertSame(first, ZingPlayActivity.instance);
    }

    @Test
    public void shareDialogResultsReachTheGame() {
        ZingPlayActivity game = startGame();
        // Expected answers: a post gesture gives 0, no gesture or a cancel gesture gives 1, an
        // error extra gives 2, and a null intent sends nothing. So five results yield four
        // answers.
        game.onActivityResult(7, Activity.RESULT_OK, share().putExtra(FacebookDialog.EXTRA_COMPLETION_GESTURE, "post"));
        game.onActivityResult(7, Activity.RESULT_OK, share());
        game.onActivityResult(7, Activity.RESULT_OK, share().putExtra(FacebookDialog.EXTRA_COMPLETION_GESTURE, "cancel"));
        game.onActivityResult(7, Activity.RESULT_OK, share().putExtra(FacebookDialog.EXTRA_ERROR, "failed"));
        game.onActivityResult(7, Activity.RESULT_OK, null);

        assertEquals(Arrays.asList("{\"error\":0}", "{\"error\":1}", "{\"error\":1}", "{\"error\":2}"),
                receivedBy("share_facebook"));
    }

    /**
     * Supplies the call id extra that each share result carries.
     */
    private static Intent share() {
        return new Intent().putExtra(FacebookDialog.EXTRA_CALL_ID, "call");
    }

    @Test
    public void loginResultsReachTheGame() {
        ZingPlayActivity game = startGame();
        // The authorize code with a token is expected to give error 0 with that token, and a
        // cancel gives error 1. Results under GoogleUtils' request code give the account name or
        // error 1.
        game.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK,
                new Intent().putExtra(Session.EXTRA_ACCESS_TOKEN, "fb-token"));
        game.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
        game.onActivityResult(GoogleUtils.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        game.onActivityResult(GoogleUtils.REQUEST_CODE, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("{\"error\":0,\"access_token\":\"fb-token\"}", "{\"error\":1}"),
                receivedBy("login_facebook"));
        assertEquals(Arrays.asList("{\"error\":0,\"account\":\"player@example.com\"}", "{\"error\":1}"),
                receivedBy("login_google"));
    }
}
