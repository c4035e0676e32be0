/*
 * Builds a page address from a base URL resource, the given action, the session language and an
 * optional link taken from a notification. It stores session cookies for that address and then
 * either shows the no-network layer or loads the page into the activity's WebView. getWebview is
 * the entry point: it calls url() to pick the address, setWebview() to configure the view and load
 * it, and refreshActivity() to wire the reload button back to getWebview. The isError flag is
 * shared by the offline branch, the WebViewClient callbacks and the reload handler. The webview
 * and tv fields are static, so every instance shares them.
 */
package com.britelio.cramat_lib.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.cramat_lib.R;

public class Webview {
    private String url;
    private String loadUrl;
    private String baseUrl;
    private String action;
    private String[] item;
    private Activity activity;
    private Sessions sessions;
    private ProgressDialogBox progressDialogBox;
    public static WebView webview;
    private InflateLayout inflateLayout;
    public static TextView tv;
    private boolean isError = false;
    private ConnectionDetector cd;

    public Webview(Activity activity){
        this.activity = activity;
        progressDialogBox = new ProgressDialogBox(this.activity);
        inflateLayout = new InflateLayout(this.activity);
    }

    /**
     * The current activity's layout must already contain R.id.webview and R.id.reload, because
     * setWebview and refreshActivity look them up there; the reload click calls this method again
     * with the stored action.
     */
    public void getWebview(String action){
        this.action = action;
        sessions = new Sessions(activity);
        baseUrl = activity.getResources().getString(R.string.baseURL);
        item = activity.getResources().getStringArray(R.array.action);
       // The action is appended directly after baseURL, and the other values follow as
       // "&name=value" pairs, so the notification link is URL-encoded to keep its own "&" and "="
       // from splitting the query.
       url = baseUrl + action + "&language=" + sessions.language + "&notifyUrl="
               + Uri.encode(getNotifyUrl());

        UserFunctions userFunctions = new UserFunctions(activity);

        CookieSyncManager cookieSyncManager =
                CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Session cookies are cleared first so that loginId and sessionId values from an earlier
        // session are not sent alongside the fresh ones set below.
        cookieManager.removeSessionCookie();
        String cookieString1 = "loginId=" + sessions.loginId;
        String cookieString2 = "sessionId=" + sessions.sessionId;
        String cookieString3 = "versionName=" + userFunctions.getVersionName();
        String cookieString4 = "packageName=" + activity.getPackageName();
        cookieManager.setCookie(url, cookieString1);
        cookieManager.setCookie(url, cookieString2);
        cookieManager.setCookie(url, cookieString3);
        cookieManager.setCookie(url, cookieString4);
        // Flushing the cookie store here lets url() read the cookies back before the page is
        // requested.
        cookieSyncManager.sync();

        cd = new ConnectionDetector(activity.getApplicationContext());

        // While offline, the error layer is shown and a WebView left over from an earlier call is
        // hidden; isError stays set until the reload button clears it.
        if (!cd.isConnectingToInternet()){
            inflateLayout.inflateLayerNoNetwork();
            tv.setVisibility(View.VISIBLE);

            if (webview != null) {
                webview.setVisibility(View.GONE);
            }
            isError = true;
        }else{
            url();
            setWebview();
        }
        // The reload listener is attached on both branches, so the user can retry after an offline
        // start as well as after a loaded page.
        refreshActivity();
    }

    /**
     * Returns the notification link only when the launching intent has notifyTag "cloudMessage",
     * and null otherwise. The "url" extra is then removed, so a later call such as a reload
     * returns null.
     */
    private String getNotifyUrl(){

        String url = null;

        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            if(extras.containsKey("notifyTag")){
                String tag = extras.getString("notifyTag");
                if(tag.equals("cloudMessage")){
                    url = extras.getString("url");
                    activity.getIntent().removeExtra("url");
                }
            }
        }

        return url;
    }

    private String urlWithoutCookie(){

        String loginId = sessions.loginId;
        String sessionId = sessions.sessionId;
        UserFunctions userFunctions = new UserFunctions(activity);
        String versionName = userFunctions.getVersionName();
        String urlWithoutCookie =  url +
                "&loginId=" + loginId +
                "&versionName=" + versionName +
                "&sessionId=" + sessionId +
                "&packageName=" + activity.getPackageName();

        return urlWithoutCookie;
    }

    /**
     * If reading the cookies back for the address gives null, the cookies are not available, so
     * loginId, sessionId, versionName and packageName are sent as query parameters instead.
     */
    private void url(){

        String urlWithoutCookie = urlWithoutCookie();

        CookieManager cookieManager = CookieManager.getInstance();
        String getCookie = cookieManager.getCookie(url);

        if(getCookie == null){
            loadUrl = urlWithoutCookie;
        }else{
            loadUrl = url;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebview(){

        progressDialogBox.webViewProgressDialog();

        // The view stays hidden behind the progress dialog until onPageFinished, so a half-loaded
        // page is never shown.
        webview = activity.findViewById(R.id.webview);
        webview.setVisibility(View.GONE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialogBox.dismissDialog();
                // onPageFinished can still fire after onReceivedError, so this check keeps the
                // error layer in front.
                if (!isError) {
                    webview.setVisibility(View.VISIBLE);
                    webview.requestFocus(View.FOCUS_DOWN);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading "tel:" links and opens the dialer
                // instead; every other link returns false and loads in place.
                boolean overrideUrlLoading = true;
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    activity.startActivity(intent);
                } else {
                    overrideUrlLoading = false;
                }
                return overrideUrlLoading;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                super.onReceivedError(view, errorCode, description, failingUrl);
                inflateLayout.inflateLayerNoNetwork();
                tv.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);

                isError = true;
            }

        });

        webview.loadUrl(loadUrl);

    }

    /**
     * Each call installs a new click listener that replaces the previous one, so repeated reloads
     * do not stack handlers.
     */
    private void refreshActivity(){
        ImageView reload = activity.findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The flag is cleared before getWebview runs again, so a successful reload can
                // show the page in onPageFinished.
                if (isError){
                    tv.setVisibility(View.GONE);
                }
                isError = false;

                getWebview(action);
            }
        });
    }
}
