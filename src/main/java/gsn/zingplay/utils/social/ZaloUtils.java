/*
 * Connects the game to the Zalo SDK for login, payments, profile and friend-list queries, and
 * image upload. Most entry methods move onto the UI thread of the shared ZingPlayActivity.instance
 * before calling ZaloOAuth.Instance, ZaloPaymentService.Instance or an AsyncTask. SDK results come
 * back through listeners that pass JSON strings to HandleHelper.stopHandler or to native
 * callbacks. Login starts with authenticate and goes through checkListener, which either reports a
 * still-valid oauth code at once or starts a fresh login whose result arrives in zaloListener.
 * Payments sign a ZaloPaymentInfo with an HMAC over its fields joined together. Friend lists are
 * fetched in pages of 50 that build up in shared static state until a short or empty page ends the
 * walk.
 */
package gsn.zingplay.utils.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.zing.zalo.zalosdk.core.exception.InitializedException;
import com.zing.zalo.zalosdk.oauth.LoginVia;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.ValidateOAuthCodeCallback;
import com.zing.zalo.zalosdk.oauth.ZaloOAuth;
import com.zing.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.zing.zalo.zalosdk.payment.direct.HMACHelper;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentItem;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentListener;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentOption;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentService;
import com.zing.zalo.zalosdk.payment.direct.ZaloPaymentWraper;

import gsn.game.ZingPlayActivity;
import gsn.zingplay.utils.HandleHelper;
import gsn.zingplay.utils.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZaloUtils {

    public static final int REQUEST_CODE = 154;

    public static final int MAX_FRIENDS = 1000;

    /**
     * Mode tags passed as the first argument of onZaloCallback: PAY_MODE from payment completions,
     * OAUTH_MODE from the login listeners.
     */
    public static final int PAY_MODE = 1;
    public static final int OAUTH_MODE = 0;
    public static final long ownPrivateKey = 9999l;


    //Flag checkout initZalo or not
    private static boolean inited = false;
    //Init Service Oauth
    private static boolean initService = false;

    //<editor-fold desc="INFO ZALO USER">
    static boolean initPayment = false;
    /**
     * Last request built by payment or smsPayment, written on the UI thread just before it is
     * handed to ZaloPaymentService; paymentGoogleIAP keeps its request in a local variable
     * instead.
     */
    static ZaloPaymentInfo mPaymentInfo = null;
    /**
     * Set only by zaloListener.onGetOAuthComplete after a fresh login; it stays -1 when
     * checkListener reports a code that is already valid, because that callback's uID parameter
     * hides this field.
     */
    public static long uID = -1;
    /**
     * Set only when checkListener finds an existing oauth code valid; a fresh login through
     * zaloListener leaves it unchanged.
     */
    public static String OauthCODE = "";
    //</editor-fold>

    //<editor-fold desc="Zalo Callback">
    /**
     * Handler Callback from DIRECT OAUTH & PAYMENT
     * Passes the error code and oauth code to the "login_zalo" handler
     * @param mode
     * @param error
     * @param uId
     * @param uName
     * @param oauthCode
     */
    public static void onZaloCallback(int mode, int error, long uId, String uName, String oauthCode) {
        //stop handler
        JSONObject data = new JSONObject();
        // Only error and oauthCode reach the handler; mode, uId and uName are not sent. On the
        // payment path oauthCode is null, and JSONObject.put with a null value removes the key, so
        // that payload carries only error, e.g. {"error":0}.
        try {
            data.put("error", error);
            data.put("access_token", oauthCode);
            // Payment completions and login results resolve the same login_zalo handler name.
            HandleHelper.stopHandler("login_zalo", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler Callback Zalo Get Profile Info
     * @param info: JSON format
     */
    public static native void onZaloGetProfile(String info);

    /**
     * Handler Callback Zalo get a List Friends
     * @param info: JSON format
     */
    public static void onZaloGetFriends(String info) {
        // The same JSON goes to both handler names, because the friend walk does not record which
        // request started it.
        HandleHelper.stopHandler("getFriends", info);
        HandleHelper.stopHandler("getInvitableFriends", info);
    }

    /**
     * Native Method Handler Callback with the result of the image upload
     * @param info
     */
    public static native void onZaloUploadImg(String info);
    //</editor-fold>

    //<editor-fold desc="INIT ZALO">

    /**
     * INIT ZALO KIT
     */
    public static void init() {
        if (!inited) {
            inited = true;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Get info from user login done">
    public static String getZaloAppID() {
        // These getters read from the live activity, so ZingPlayActivity.instance must already be
        // set when they are called.
        return ZingPlayActivity.instance.ZALO_ID;
    }

    public static String getZaloID() {
        // Appending an empty string turns the numeric id from the SDK into text.
        return ZaloOAuth.Instance.getZaloId()+"";
    }

    public static String getZaloAppSecret() {
        return ZingPlayActivity.instance.ZALO_SECRET;
    }

    public static String getZaloOauthCODE() {
        // Only the fact of the request is logged, not the code itself.
        String oauthCode = ZaloOAuth.Instance.getOAuthCode();
        Log.i("OAUCODE", "oauth code requested");
        return oauthCode;
    }
    //</editor-fold>

    //<editor-fold desc="PAYMENT ZALO">
    public static void payment(String user, String uid, String type, String pAmount) {
        // The amount is parsed before the move to the UI thread, so a non-numeric pAmount throws
        // NumberFormatException to the caller and no payment starts.
        final int amount = Integer.parseInt(pAmount);
        System.out.println("PURCHASE ZALO " + uid + "/" + type +"/"+amount);
        // Everything inside the runnable runs later on the UI thread, and it reads user, uid, type
        // and amount as captured effectively final values.
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Prepare the information to do payment
                ZaloPaymentInfo payInfo = new ZaloPaymentInfo();

                //Set application time
                payInfo.appTime = System.currentTimeMillis();

                //Set transaction ID
                long time = System.currentTimeMillis();
                // The transaction id is uid followed directly by the millisecond clock, e.g. uid
                // 42 at time 123456 gives 42123456.
                payInfo.appTranxID = uid + time;

                System.out.println("TRANSACTION ID ***********  " + payInfo.appTranxID);

                //Set application ID
                payInfo.appID = Long.parseLong(ZingPlayActivity.instance.ZALO_ID);

                //Set amount
                payInfo.amount = 0;

                //Set Items List
                payInfo.items = null;

                //Set description
                payInfo.description = "In app purchase";

                //Embedded data: user and uid
                payInfo.embedData = user + ":" + uid;

                //Application user
                payInfo.appUser = user;


                payInfo.displayInfo = "Tỉ giá quy đổi: 100VNĐ = 1G";

                payInfo.displayName = "Nạp G";

                //Build option
                ZaloPaymentOption option = new ZaloPaymentOption();
                // This option is only used by the generic pay call, which runs when type is empty.
                // The sms branch names the SMS method directly and passes no option.
                option.addExcludePaymentMethodType(ZaloPaymentService.PaymentMethodType.SMS);

                //Create mac content
                StringBuilder macStringBuilder = new StringBuilder();
                // For sms, the amount becomes both the suggested and the charged amount, and one
                // item priced at the full amount is attached. For example, amount 10000 gives
                // ID_10000, SMS_10000, price 10000, quantity 1.
                if (type.equals("sms")) {
                    payInfo.suggestAmount = amount;
                    payInfo.amount = amount;
                    ArrayList<ZaloPaymentItem> listItem = new ArrayList<ZaloPaymentItem>();

                    ZaloPaymentItem smsItem = new ZaloPaymentItem();
                    smsItem.itemID = "ID_" + amount;
                    smsItem.itemName = "SMS_" + amount;
                    smsItem.itemPrice = amount;
                    smsItem.itemQuantity = 1;
                    listItem.add(smsItem);
                    payInfo.items = listItem;
                    // The MAC input is appID, appTranxID and amount, then each item as
                    // id.name.price.quantity, then appTime, description and embedData, with no
                    // separators between fields. For example, appID 5, tranx 42123 and amount
                    // 10000 start the string as 54212310000ID_10000.SMS_10000.10000.1.
                    macStringBuilder.append(payInfo.appID).append(payInfo.appTranxID).append(payInfo.amount);

                    for (ZaloPaymentItem item : listItem) {
                        macStringBuilder.append(item.itemID).
                                append(".").append(item.itemName).
                                append(".").append(item.itemPrice).
                                append(".").append(item.itemQuantity);
                    }
                    macStringBuilder.append(payInfo.appTime).append(payInfo.description).append(payInfo.embedData);
                } else {
                    // Other types use the same layout. Here items is null and amount is 0, so the
                    // item loop is skipped and the input is appID, appTranxID, 0, appTime,
                    // description, embedData.
                    macStringBuilder.append(payInfo.appID).append(payInfo.appTranxID).append(payInfo.amount);
                    if (payInfo.items != null) {
                        for (ZaloPaymentItem item : payInfo.items) {
                            macStringBuilder.append(item.itemID).
                                    append(".").append(item.itemName).
                                    append(".").append(item.itemPrice).
                                    append(".").append(item.itemQuantity);
                        }
                    }
                    macStringBuilder.append(payInfo.appTime).append(payInfo.description).append(payInfo.embedData);
                }
                // HMACS.get(1) picks the SDK algorithm at index 1, keyed by ZALO_PAYMENT_KEY, and
                // the result is a hex string. Every signed field must be final before this line,
                // because changing one afterwards leaves the mac describing other values.
                payInfo.mac = HMACHelper.HMacHexStringEncode(HMACHelper.HMACS.get(1),
                        ZingPlayActivity.instance.ZALO_PAYMENT_KEY, macStringBuilder.toString());
                // Stored before pay is called; the listeners below read nothing from it.
                mPaymentInfo = payInfo;
                initPayment = true;
                // Only an empty type or sms starts a payment. Any other type builds, signs and
                // stores the request but calls no pay method.
                if (type.equals("")) {
                    ZaloPaymentService.Instance.pay(ZingPlayActivity.instance, mPaymentInfo, option, new ZaloPaymentListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onComplete(ZaloPaymentWraper wrapper) {
                            // Completion is reported as error 0 with a null code. Cancel and SMS
                            // messages report nothing, so a waiting login_zalo handler is resolved
                            // only on completion.
                            onZaloCallback(PAY_MODE, 0, 0, "", null);
                        }

                        @Override
                        public void onSMSCallBack(String msg) {
                        }
                    });
                } else if (type.equals("sms")) {
                    // This overload names the SMS payment method directly rather than passing an
                    // options object.
                    ZaloPaymentService.Instance.pay(ZingPlayActivity.instance,
                            ZaloPaymentService.PaymentMethodType.SMS, mPaymentInfo,
                            new ZaloPaymentListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onComplete(ZaloPaymentWraper wrapper) {
                                    onZaloCallback(PAY_MODE, 0, 0, "", null);
                                }

                                @Override
                                public void onSMSCallBack(String msg) {
                                }
                            });
                }
            }
        });
    }

    /**
     * Builds and signs a Google Wallet payment on the calling thread, and only the pay call moves
     * to the UI thread. Listener outcomes are logged and are not forwarded to any handler.
     */
    public static void paymentGoogleIAP(String user, String uid, String productId
            , String pAmount   ) {
        ZaloPaymentService.PaymentMethodType paymentType = ZaloPaymentService.
                PaymentMethodType.GOOGLE_WALLET;


        ZaloPaymentInfo pInfo = new ZaloPaymentInfo();
        long time = System.currentTimeMillis();
        pInfo.appUser = user;
        pInfo.appTime = time;
        // Same transaction-id scheme as payment: uid followed by the millisecond clock.
        pInfo.appTranxID = uid + time;
        pInfo.appID = Long.parseLong(ZingPlayActivity.instance.ZALO_ID);
        pInfo.description = "buy G";
        pInfo.embedData = user + ":" + uid;
        pInfo.items = null;
        pInfo.amount = 0;

        if (pInfo.amount > 0) {
            pInfo.items = new ArrayList<ZaloPaymentItem>(1);
            ZaloPaymentItem item = new ZaloPaymentItem();
            item.itemID = productId;
            item.itemName = String.valueOf(0);
            item.itemPrice = 0;
            item.itemQuantity = 1;
            pInfo.items.add(item);
        }
        // The product is identified through skuID.
        pInfo.skuID = productId;
        StringBuilder sbContent = new StringBuilder(256);
        // Same MAC layout as payment. With amount 0 and no items, the input is appID, appTranxID,
        // 0, appTime, description and embedData joined together.
        sbContent.append(pInfo.appID).append(pInfo.appTranxID).append(pInfo.amount);

        if (pInfo.items != null) {
            StringBuilder sbItem = new StringBuilder(256);
            for (ZaloPaymentItem item : pInfo.items) {
                sbItem.append(item.itemID);
                sbItem.append(".");
                sbItem.append(item.itemName);
                sbItem.append(".");
                sbItem.append(item.itemPrice);
                sbItem.append(".");
                sbItem.append(item.itemQuantity);
            }
            sbContent.append(sbItem);
        }
        sbContent.append(pInfo.appTime).append(pInfo.description).append(pInfo.embedData);
        pInfo.mac = HMACHelper.HMacHexStringEncode(HMACHelper.HMACS.get(1),
                ZingPlayActivity.instance.ZALO_PAYMENT_KEY, sbContent.toString());

        // The logged string is the unsigned MAC input, which includes user and uid through
        // embedData.
        Log.i("Zalo", "Payment Info : " + sbContent.toString());

        // The runnable captures pInfo and paymentType, which relies on both locals staying
        // effectively final.
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZaloPaymentService.Instance.pay(ZingPlayActivity.instance, paymentType,
                        pInfo, new ZaloPaymentListener() {
                            @Override
                            public void onCancel() {
                                Log.i("Zalo", "Cancel");
                            }

                            @Override
                            public void onComplete(ZaloPaymentWraper wrapper) {
                                Log.i("Zalo", "success ");
                            }

                            @Override
                            public void onSMSCallBack(String msg) {
                                Log.i("Zalo", "callback " + msg);
                            }
                        });
            }
        });
    }

    /**
     * Takes the amount as an int, so it needs no parsing. It differs from payment in two ways:
     * appTranxID is only the millisecond clock, and appUser is set to uid rather than user.
     */
    public static void smsPayment(String user, final String uid , final int pAmount){
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    //Prepare the information to do payment
                    ZaloPaymentInfo payInfo = new ZaloPaymentInfo();

                    //Set application time
                    payInfo.appTime = System.currentTimeMillis();

                    //Set transaction ID
                    long time = System.currentTimeMillis();
                    // Prefixing an empty string turns the long timestamp into text, e.g. 123456
                    // becomes "123456".
                    payInfo.appTranxID = "" + time;

                    //Set application ID
                    payInfo.appID = Long.parseLong(ZingPlayActivity.instance.ZALO_ID);

                    //Set amount
                    payInfo.amount = pAmount;
                    payInfo.suggestAmount = pAmount;
                    //Set description
                    payInfo.description = "in app purchase";

                    //Embedded data: user and uid
                    payInfo.embedData = user + ":" + uid;

                    //Application user
                    payInfo.appUser = uid;

                    // A single SMS item priced at the whole amount, with quantity 1, is attached
                    // to the request.
                    ArrayList<ZaloPaymentItem> listItem =  new ArrayList<ZaloPaymentItem>();

                    ZaloPaymentItem smsItem = new ZaloPaymentItem();
                    smsItem.itemID = "ID_" + pAmount;
                    smsItem.itemName = "SMS_" + pAmount;
                    smsItem.itemPrice = pAmount;
                    smsItem.itemQuantity = 1;
                    listItem.add( smsItem );
                    payInfo.items = listItem;
                    //Create mac content
                    StringBuilder macStringBuilder = new StringBuilder();
                    // The MAC input here is appID, appTranxID and amount followed by appTime,
                    // description and embedData, with no separators.
                    macStringBuilder.append(payInfo.appID).append(payInfo.appTranxID)
                            .append(payInfo.amount);
                    macStringBuilder.append(payInfo.appTime).append(payInfo.description)
                            .append(payInfo.embedData);
                    payInfo.mac = HMACHelper.HMacHexStringEncode(HMACHelper.HMACS.get(1),
                            ZingPlayActivity.instance.ZALO_PAYMENT_KEY,
                            macStringBuilder.toString());
                    mPaymentInfo = payInfo;
                    initPayment = true;

                    // Every listener method is empty, so no outcome of this SMS payment is
                    // reported to any handler.
                    ZaloPaymentService.Instance.pay(ZingPlayActivity.instance, ZaloPaymentService.PaymentMethodType.SMS,
                            mPaymentInfo, new ZaloPaymentListener() {

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onComplete(ZaloPaymentWraper wrapper) {

                                }

                                @Override
                                public void onSMSCallBack(String msg) {
                                }
                            });
                }
            });
    }
    //</editor-fold>

    //<editor-fold desc="AUTHENTICATE ZALO  & UNAUTHENTICATE">
    public static void authenticate() {
        // Starts with validation rather than a login. isAuthenticate reports through
        // checkListener, which decides whether a login screen is needed. Any exception is printed
        // and swallowed, and no result reaches the login_zalo handler in that case.
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZaloOAuth.Instance.isAuthenticate(checkListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void unauthenticate() {
        // Also called from zaloListener after a login error; it runs on the UI thread like the
        // other SDK calls.
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZaloOAuth.Instance.unauthenticate();
                } catch (InitializedException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="ZALO CALLBACK //CALLBACK WITH AUTHENTICATE BY LISTENER">
    //Listener checking whether the current oauth code is still valid
    private static ValidateOAuthCodeCallback checkListener = new ValidateOAuthCodeCallback() {
        /**
         * Callback with the validation status of the current oauth code
         * @param isValidate
         * @param res 0 - if use a currently auth user
         * @param uID
         * @param oaCode
         */
        @Override
        public void onValidateComplete(boolean isValidate, int res, long uID, String oaCode) {
            // An invalid code starts a login through the Zalo app, whose outcome arrives in
            // zaloListener. A valid code with res 0 is reported at once without a new login. Any
            // other res is reported as error -2.
            if (isValidate == false) {
                ZaloOAuth.Instance.authenticate(ZingPlayActivity.instance, LoginVia.APP, zaloListener);
            } else if (res == 0) {
                String userName = "";
                // If the display name can't be read it stays empty; onZaloCallback does not send
                // the name either way.
                try {
                    userName = ZaloOAuth.Instance.getZaloDisplayname();
                } catch (InitializedException e) {
                }
                System.out.println("OATH CODE received");
                OauthCODE = oaCode;
                onZaloCallback(OAUTH_MODE, 0, uID, userName, oaCode);
            } else {
                // -2 is the same error sent when the Zalo app is out of date.
                onZaloCallback(OAUTH_MODE, -2, 0, "", "");
            }
        }
    };

    //Listener of status authenticate start
    public static OAuthCompleteListener zaloListener = new OAuthCompleteListener() {
        @Override
        public void onAuthenError(int errorCode) {
            // The SDK error code is forwarded unchanged as the handler's error, and the session is
            // then signed out on the UI thread.
            super.onAuthenError(errorCode);
            System.out.println("EORRROR *** " + errorCode);
            onZaloCallback(OAUTH_MODE, errorCode, 0, "", "");
            unauthenticate();
        }

        @Override
        public void onGetOAuthComplete(long uid, String oauthCode, String channel) {
            super.onGetOAuthComplete(uid, oauthCode, channel);
            String userName = "";
            // Only a fresh login updates the uID field; OauthCODE keeps its earlier value.
            uID = uid;
            try {
                userName = ZaloOAuth.Instance.getZaloDisplayname();
            } catch (InitializedException e) {
            }
            System.out.println("OATH CODE received");
            onZaloCallback(OAUTH_MODE, 0, uid, userName, oauthCode);

        }

        @Override
        public void onGetPermissionData(int errorcode) {
            System.out.println("LOI MA KO THONG BAO ");
            super.onGetPermissionData(errorcode);

        }

        @Override
        public void onZaloNotInstalled(Context context) {
            super.onZaloNotInstalled(context);
            // Error -1 marks a missing Zalo app and -2 an outdated one; both reach the same
            // login_zalo handler.
            onZaloCallback(OAUTH_MODE, -1, 0, "", "");
        }

        @Override
        public void onZaloOutOfDate(Context context) {
            super.onZaloOutOfDate(context);
            onZaloCallback(OAUTH_MODE, -2, 0, "", "");
        }
    };
    //</editor-fold>

    //<editor-fold desc="Others Method Activity">
    public static void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Every activity result is handed to the SDK with the activity as context. No requestCode
        // filter is applied here.
        ZaloOAuth.Instance.onActivityResult(ZingPlayActivity.instance, requestCode, responseCode, intent);
    }

    public static void getProfile() {
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The profile JSON from the SDK is passed to native code as a string through
                // onZaloGetProfile.
                ZaloOAuth.Instance.getProfile(ZingPlayActivity.instance, new ZaloOpenAPICallback() {
                    @Override
                    public void onResult(JSONObject customData) {
                        onZaloGetProfile(customData.toString());
                    }
                });
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="Get Friend Method">
    private static int countFriend = 0;
    /**
     * Shared state for one friend walk. error holds the last page's error and data collects every
     * friend object, while countFriend serves both as the running total and as the offset of the
     * next page.
     */
    private static JSONObject friendJSON;

    public static void getFriends() {
        // Reset before the first page is requested, so a new walk starts at offset 0 with an empty
        // data array.
        countFriend = 0;
        friendJSON = new JSONObject();
        try {
            friendJSON.put("error", 0);
            friendJSON.put("data", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requests a page of up to 50 friends at offset countFriend; FriendCallback
                // requests any further pages.
                ZaloOAuth.Instance.getFriendList(ZingPlayActivity.instance, countFriend, 50, new FriendCallback());
            }
        });
    }

    /**
     * Handles one page: it appends the page's friends to friendJSON and either requests the next
     * page or delivers the whole collection to onZaloGetFriends.
     */
    private static class FriendCallback implements ZaloOpenAPICallback {
        @Override
        public void onResult(JSONObject response) {
            try {
                int error = response.getInt("error");
                // Each page overwrites error, so the delivered JSON carries the error of the last
                // page received.
                friendJSON.remove("error");
                friendJSON.put("error", error);
                if (error == 0) {
                    JSONArray array = response.getJSONArray("result");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject ob = array.getJSONObject(i);
                        // Copies the numeric userId into a string field uID on each friend object,
                        // e.g. userId 123456789 becomes uID "123456789".
                        String uID = ob.getLong("userId") + "";
                        ob.put("uID", uID);
                        friendJSON.getJSONArray("data").put(ob);
                    }
                    countFriend += array.length();
                    // A full page of 50 means more friends may follow
                    boolean endFind = false;
                    // The walk ends on a page shorter than 50, because the total is then not a
                    // multiple of 50; e.g. pages of 50, 50 and 23 give totals 50, 100 and 123 and
                    // stop after the third. A total that lands on a multiple of 50 asks for one
                    // more page, and only an empty reply ends that walk, e.g. 50, 50, 0.
                    if (countFriend % 50 == 0) {
                        if (array.length() == 0) {
                            endFind = true;
                        } else {
                            ZaloOAuth.Instance.getFriendList(ZingPlayActivity.instance, countFriend, 50, new FriendCallback());
                        }
                    } else {
                        endFind = true;
                    }
                    if (endFind) {
                        ZaloUtils.onZaloGetFriends(friendJSON.toString());
                    }


                } else {
                    // A page with an error delivers the friends collected so far, together with
                    // the new error code.
                    ZaloUtils.onZaloGetFriends(friendJSON.toString());
                }
            } catch (JSONException e) {
                // A page missing the expected keys also ends the walk and delivers the friends
                // gathered so far.
                ZaloUtils.onZaloGetFriends(friendJSON.toString());
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="HTTP REQUEST GET ACCESS_TOKEN">
    private static final String URL_ZALO_ACESSTOKEN = "https://oauth.zaloapp.com/v2/access_token";

    /**
     * Starts an access-token request on a background task, built from the app id, app secret and
     * current oauth code. AsyncTask.execute is called on the UI thread, as the platform requires.
     */
    public static void sendMessage( final String listFriends) {
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpRequestGetAccessToken task = new HttpRequestGetAccessToken();
                task.execute(
                        URL_ZALO_ACESSTOKEN,
                        ZingPlayActivity.instance.ZALO_ID,
                        ZingPlayActivity.instance.ZALO_SECRET,
                        ZaloOAuth.Instance.getOAuthCode()
                );
            }
        });
    }

    private static class HttpRequestGetAccessToken extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Parameters arrive in a fixed order: url, app id, app secret, oauth code.
            String url = params[0];
            String app_id = params[1];
            String app_secret = params[2];
            String code = params[3];
            HttpURLConnection con = null;
            try {
                URL mUrl = new URL(url);
                con = (HttpURLConnection) mUrl.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.connect();
                // Three writes build one form body, app_id=…&app_secret=…&code=…, which is sent
                // before the stream is closed and the reply is read.
                con.getOutputStream().write(("app_id=" + app_id).getBytes());
                con.getOutputStream().write(("&app_secret=" + app_secret).getBytes());
                con.getOutputStream().write(("&code=" + code).getBytes());
                con.getOutputStream().close();
                InputStream is = con.getInputStream();
                byte[] b = new byte[1024];
                StringBuffer buffer = new StringBuffer();
                int read;
                // Reads the reply in 1 KB chunks and decodes each chunk on its own with the
                // platform default charset.
                while ((read = is.read(b)) != -1)
                    buffer.append(new String(b, 0, read));
                is.close();
                con.disconnect();
                String res = buffer.toString();
                // Only the reply length is logged; doInBackground returns null whether or not the
                // request succeeds.
                Log.i("HAAAAAAAAAAAAA", "response length " + res.length());
            } catch (Throwable e) {
                Log.e("Zalo", "access token request failed: " + e);
            } finally {
                if (con != null)
                    con.disconnect();
            }
            return null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="HTTP REQUEST UPLOAD IMAGE">
    private static final String URL_ZALO_UPLOAD_IMAGE = "https://openapi.zaloapp.com/upload";
    private static String logoID = "";
    private static String access_token_openapi = "";

    /**
     * An empty path leaves the bitmap null, which makes the task upload the app icon. decodeFile
     * also returns null for a file it cannot decode, which leads to the same fallback.
     */
    public static void uploadImage(final String accessTok, final String path) {
        ZingPlayActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap b = null;
                if (!path.equals("")) {
                    b = BitmapFactory.decodeFile(path);
                }
                HttpRequestUploadImage tk = new HttpRequestUploadImage(b);
                tk.execute(URL_ZALO_UPLOAD_IMAGE,
                        getZaloAppID(),
                        accessTok);

            }
        });
    }

    /**
     * Uploads a bitmap as a multipart form and passes the first JSON object of the reply to native
     * code on the GL thread.
     */
    static class HttpRequestUploadImage extends AsyncTask<String, Void, String> {
        private Bitmap b = null;

        public HttpRequestUploadImage(Bitmap b) {
            this.b = b;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String appid = params[1];
            String accessTok = params[2];
            // Fall back to the application icon when no image was given
            if (b == null) {
                PackageManager pm = ZingPlayActivity.instance.getPackageManager();
                ApplicationInfo ai = null;
                try {
                    // Looks up this package's own ApplicationInfo to find its icon resource id.
                    ai = pm.getApplicationInfo(ZingPlayActivity.instance.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                b = BitmapFactory.decodeResource(ZingPlayActivity.instance.getResources(), ai.icon);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG ignores the quality argument, so 0 still produces a lossless image.
            b.compress(Bitmap.CompressFormat.PNG, 0, baos);
            try {
                // The form has four parts: act=image, the app id, the access token, and the PNG
                // bytes as upload with file name logo.png.
                HttpClient req = new HttpClient(url);
                req.connectForMultipart();
                req.addFormPart("act", "image");
                req.addFormPart("appid", appid);
                req.addFormPart("accessTok", accessTok);
                req.addFilePart("upload", "logo.png", baos.toByteArray());


                req.finishMultipart();
                String res = req.getResponse();

                // Keeps the text up to and including the first closing brace, e.g. {"id":"x"}tail
                // becomes {"id":"x"}. A reply with no brace is dropped, and native code gets no
                // call.
                if (res.contains("}")) {
                    final String json = res.substring(0, res.indexOf("}") + 1);
                    // The native callback is posted to the GL thread rather than run on this
                    // background thread.
                    ZingPlayActivity.instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            ZaloUtils.onZaloUploadImg(json);
                        }
                    });
                }
            } catch (Throwable t) {
                // Failures are printed only, so the native upload callback is not called on error.
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }
    //</editor-fold>
}
