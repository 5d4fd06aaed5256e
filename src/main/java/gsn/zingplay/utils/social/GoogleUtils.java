/*
 * Turns the account chooser's activity result into a login_google answer for the game. It sends
 * error 0 with the chosen account name, or error 1 when the result is not OK or no intent came
 * back. Results for other request codes are ignored.
 */
package gsn.zingplay.utils.social;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import gsn.zingplay.utils.HandleHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game which Google account the user chose.
 */
public class GoogleUtils {

    // Request code of Android's account chooser
    public static final int REQUEST_CODE = 1001;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            if (resultCode == Activity.RESULT_OK && data != null) {
                result.put("error", 0);
                result.put("account", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            } else {
                result.put("error", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HandleHelper.stopHandler("login_google", result.toString());
    }
}
