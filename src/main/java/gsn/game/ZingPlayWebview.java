/*
 * Shows a web page in a full-screen activity with no title bar; the address comes from the web_url
 * extra of the starting intent, with a fixed default when the extras or that key are missing. A
 * WebViewClient keeps the title label and curUrl in step with navigation, so the title reads
 * Loading ... while a link loads and then shows the page title. The back button closes the
 * activity and the refresh button reloads curUrl.
 */
package gsn.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gsn.zingplay.R;

public class ZingPlayWebview extends Activity  {
	public  RelativeLayout layoutInfo;
	private WebView zpWebview = null;
	private TextView lbTitle;
	/**
	 * Last address that finished loading, or the first link before any page finishes; refresh
	 * reloads it.
	 */
	private String curUrl;
	private ImageButton closeButton;
	private ImageButton refreshButton;
	private ProgressDialog progressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call and the
		// full-screen flag come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zpwebview);
		layoutInfo = findViewById(R.id.layout_info);

		Bundle b = getIntent().getExtras();
		
		String web_url = null;
		if (b != null)
			web_url = b.getString("web_url");
		
		if(web_url == null)
			web_url = "http://me.zing.vn";
		
		// The web view, buttons and title are looked up inside layoutInfo rather than on the
		// activity root.
		zpWebview = layoutInfo.findViewById(R.id.webviewzp);
		zpWebview.setVerticalScrollBarEnabled(false);
		zpWebview.setHorizontalScrollBarEnabled(false);
		zpWebview.getSettings().setJavaScriptEnabled(true);
		openLink(web_url);
		// The page callbacks that use lbTitle run later on the UI thread, after onCreate has
		// assigned it at its end.
		zpWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				lbTitle.setText("Loading ...");

				// Returning false lets the WebView handle the link itself rather than handing it
				// to another app.
				return false; 
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				curUrl = url;
				lbTitle.setText(view.getTitle());
			}
		});
		
		
		closeButton = layoutInfo.findViewById(R.id.btnBack);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		refreshButton = layoutInfo.findViewById(R.id.btnRefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				zpWebview.loadUrl(curUrl);
			}
		});

		lbTitle = layoutInfo.findViewById(R.id.lbTitle);	
	}
	
	/**
	 * Records the address before loading it, so refresh works even if this page never finishes.
	 */
	public void openLink(String url){
		curUrl = url;
		zpWebview.loadUrl(curUrl);
	}
}
