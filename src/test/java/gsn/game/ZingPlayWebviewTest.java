/*
 * Drives the in-game browser activity through its shadow WebView. The tests check which URL it
 * opens, how the title follows page loads, and what the refresh and back buttons do.
 */
package gsn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.gsn.zingplay.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class ZingPlayWebviewTest extends GameTest {

    private ZingPlayWebview browser;

    private ShadowWebView open(Intent intent) {
        // Keeps the started activity in browser so each test can press its buttons.
        browser = Robolectric.buildActivity(ZingPlayWebview.class, intent).setup().get();
        return shadowOf((WebView) browser.findViewById(R.id.webviewzp));
    }

    @Test
    public void opensTheGivenPageAndRefreshReloadsIt() {
        ShadowWebView web = open(new Intent().putExtra("web_url", "http://example.test/a"));
        assertEquals("http://example.test/a", web.getLastLoadedUrl());

        browser.findViewById(R.id.btnRefresh).performClick();
        assertEquals("http://example.test/a", web.getLastLoadedUrl());
    }

    @Test
    public void opensMeZingWithoutAnUrl() {
        // Without a web_url extra the browser falls back to this default page.
        assertEquals("http://me.zing.vn", open(new Intent()).getLastLoadedUrl());
    }

    @Test
    public void followedLinkShowsLoadingThenThePageTitle() {
        open(new Intent());
        WebView view = browser.findViewById(R.id.webviewzp);
        TextView title = browser.findViewById(R.id.lbTitle);

        // Calls the WebViewClient's hook as a followed link would. The page loads and the title
        // reads Loading ... until onPageFinished sets the page's own title.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.test/b");
        assertEquals("http://example.test/b", shadowOf(view).getLastLoadedUrl());
        assertEquals("Loading ...", title.getText().toString());

        shadowOf(view).getWebViewClient().onPageFinished(view, "http://example.test/b");
        assertEquals(view.getTitle(), title.getText().toString());
    }

    @Test
    public void refreshAfterOpenLinkLoadsTheNewPageAndBackCloses() {
        ShadowWebView web = open(new Intent());
        browser.openLink("http://example.test/c");
        WebView view = browser.findViewById(R.id.webviewzp);
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://example.test/d");

        // Refresh reloads the URL given to openLink, not the link followed afterwards, so c is
        // loaded rather than d.
        browser.findViewById(R.id.btnRefresh).performClick();
        assertEquals("http://example.test/c", web.getLastLoadedUrl());

        browser.findViewById(R.id.btnBack).performClick();
        assertTrue(browser.isFinishing());
    }
}
