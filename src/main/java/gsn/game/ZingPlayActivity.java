/*
 * Hosts the Cocos2d-x game in one activity: it loads the native cocos2djs library, reads service
 * keys from the manifest meta-data, starts the social and analytics SDKs, and builds the GL
 * surface that the plugin layer draws into. The created activity is published in the static
 * instance field, and the billing code uses it for its UI thread and its Google in-app key. Each
 * lifecycle step is forwarded to the Facebook helpers and UiLifecycleHelper, and activity results
 * also reach the Zalo, Google and billing handlers.
 */
package gsn.game;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import gsn.game.billing.GSNGoogleBilling;
import gsn.zingplay.utils.social.FacebookUtils;
import gsn.zingplay.utils.social.GoogleUtils;
import gsn.zingplay.utils.social.ZaloUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;

public class ZingPlayActivity extends Cocos2dxActivity
{

	static String hostIPAdress = "0.0.0.0";
	/**
	 * Set only by an activity that passes the brought-to-front check in onCreate; onDestroy
	 * compares against it to decide whether this copy owns the shared helpers.
	 */
	public static ZingPlayActivity instance = null;
	private Cocos2dxGLSurfaceView glSurfaceView;


	static 
	{
		// Runs when the class is first loaded, before onCreate, so the native methods declared at
		// the end of the class can be bound.
		System.loadLibrary("cocos2djs");
	}
	
	/*
	 * Values read from the application meta-data
	 */
	public String APP_NAME 			= "";
	/**
	 * These keep their empty default only if the package lookup fails; a key missing from the
	 * meta-data leaves its field null, since Bundle.getString returns null for an absent key.
	 */
	public String GAME_CODE 		= "";
	public String FACEBOOK_ID 		= "";
	public String ZALO_ID 			= "";
	public String ZALO_SECRET 		= "";
	public String ZALO_PAYMENT_KEY 	= "";
	public String APPSFLYER_ID 		= "";
	public String GOOGLE_IAP_CODE 	= "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs before the early-exit check, so every copy has the keys, and before the SDK calls
		// below that read FACEBOOK_ID and APPSFLYER_ID.
		loadMetaData();

		// check if the app was already running in background
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
	    {
	        // This copy closes without touching instance or the helpers, so the running game is
	        // left as it was.
	        finish();
	        return;
	    }
		else
		{
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
			hostIPAdress = getHostIpAddress();
			instance = this;
			
			ZaloUtils.init();
	
			FacebookUtils.initSessionSocial(this,savedInstanceState);
	
			// The lifecycle methods below forward to this static helper, so it must exist before
			// onResume runs.
			uiHelper = new UiLifecycleHelper(this, null);
			uiHelper.onCreate(savedInstanceState);

			// A failure in either SDK start is only logged and does not stop the activity from
			// starting.
			try {

				AppEventsLogger.activateApp(this, FACEBOOK_ID);
			} 	catch (Exception e) {
				Log.e("AppEventsLogger", "Init error");
			}
			
			try {
				
				AppsFlyerLib.setAppsFlyerKey(APPSFLYER_ID);
				
				AppsFlyerLib.setCurrencyCode("USD");
				AppsFlyerLib.sendTracking(getApplicationContext());
			} catch (Exception e) {
				Log.i("AppsFlyer", "AppsFlyer init error");
			}
		}
	}
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests an RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
	    // The plugin layer receives the activity and the surface before the surface is handed back
	    // to Cocos2dxActivity.
	    PluginWrapper.init(this);
	    PluginWrapper.setGLSurfaceView(glSurfaceView);

		return glSurfaceView;
	}

	// Formats the Wi-Fi address (lowest byte first) as a dotted string
	public String getHostIpAddress() {
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		// Each >>>= shifts the local ip in place, and Java evaluates the concatenation left to
		// right, so the four parts take bytes 0 to 3 in turn; for example 0x0100A8C0 gives
		// 192.168.0.1.
		return ((ip & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "."
				+ ((ip >>>= 8) & 0xFF) + "." + ((ip >>>= 8) & 0xFF));
	}

	public static String getLocalIpAddress() {
		return hostIPAdress;
	}
	
	public void loadMetaData(){

        try {
            // The application's manifest meta-data are filled in only when GET_META_DATA is
            // requested.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            APP_NAME 			= bundle.getString("APP_NAME");
            GAME_CODE 			= bundle.getString("GAME_CODE");
            FACEBOOK_ID 		= bundle.getString("com.facebook.sdk.ApplicationId");
            ZALO_ID 			= bundle.getString("ZL_APP_ID");
            ZALO_SECRET 		= bundle.getString("ZL_SERCRET");
            ZALO_PAYMENT_KEY 	= bundle.getString("ZL_PAYMENT");
            APPSFLYER_ID 		= bundle.getString("APPSFLYER_ID");
            GOOGLE_IAP_CODE 	= bundle.getString("GOOGLE_IAP_CODE");

            Log.i("META-DATA","APP_NAME "			+ APP_NAME);
            Log.i("META-DATA","GAME_CODE "			+ GAME_CODE);
            Log.i("META-DATA","FACEBOOK_ID "		+ FACEBOOK_ID);
            Log.i("META-DATA","ZALO_ID "			+ ZALO_ID);
            // The two Zalo keys are logged only as loaded or null, not by value.
            Log.i("META-DATA","ZALO_SECRET "		+ (ZALO_SECRET != null ? "loaded" : "null"));
            Log.i("META-DATA","ZALO_PAYMENT_KEY "	+ (ZALO_PAYMENT_KEY != null ? "loaded" : "null"));
            Log.i("META-DATA","APPSFLYER_ID "		+ APPSFLYER_ID);
            Log.i("META-DATA","GOOGLE_IAP_CODE "	+ GOOGLE_IAP_CODE);
            
        } catch (PackageManager.NameNotFoundException e) {
        	// After a failed lookup every field keeps its empty default.
        	Log.e("META-DATA",e.getMessage());
        }
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		FacebookUtils.onStart();
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		FacebookUtils.onStop();
		uiHelper.onStop();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// A copy that finished early in onCreate set nothing up; the shared helpers belong to the live game.
		if (instance != this)
			return;
		uiHelper.onDestroy();
		
		// Releases and clears the billing helper, so billing results are ignored until initBilling
		// runs again.
		GSNGoogleBilling.instance().onDestroy();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every handler receives each result, in this fixed order.
		ZaloUtils.onActivityResult(requestCode, resultCode, data);
		
        FacebookUtils.onActivityResult(requestCode, resultCode, data);
        
        GoogleUtils.onActivityResult(requestCode, resultCode, data);
        
        GSNGoogleBilling.instance().onActivityResult(requestCode, resultCode, data);
        
        // Share dialog outcomes go to FacebookUtils as a code: 0 when the completion gesture is
        // post, 1 when there is no gesture or any other gesture, 2 when the dialog reports an
        // error.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() 
        {
        	@Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) 
            {
        		FacebookUtils.onDialogShareResult(2);
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) 
            {
                String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
                if (gesture == null) 
                {
                	FacebookUtils.onDialogShareResult(1);
                } 
                else if (gesture.equals("post")) 
                {
                	FacebookUtils.onDialogShareResult(0);
                } 
                else 
                {
                	FacebookUtils.onDialogShareResult(1);
                }
            }
        });
	}
	
	public static boolean getAccess = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);

		FacebookUtils.onSaveInstanceState(outState);
	}

	/**
	 * Static, so it is shared by every copy of the activity; it is assigned only in onCreate of
	 * the copy that stays.
	 */
	public static UiLifecycleHelper uiHelper;

	@Override
	public void onResume() {
		super.onResume();

		PluginWrapper.onResume();
		uiHelper.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();

		// Pauses in the same order as resume: the plugin layer first, then the Facebook helper.
		PluginWrapper.onPause();
		uiHelper.onPause();
	}

	private static native boolean nativeIsDebug();

	private static native boolean nativeIsLandScape();
}
