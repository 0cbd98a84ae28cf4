package com.talvator.dgjqxc.act;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.biz.DeepLinkRouter;

/**
 * The lint warning is suppressed because onCreate turns JavaScript on for every page this activity
 * loads.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActWebViewWithShare extends BaseActvity {
    private WebView webView;
    private String url;
    private ProgressBar progressBar;
    private String shareDesc = "";
    private String shareUrl;
    /**
     * Set from the allowResetTitle extra; when true, ShareChromeClient replaces the header text
     * with the page's own title.
     */
    private boolean resetTitleEnabled;

    /**
     * A null result means the router found no target, and shouldOverrideUrlLoading then returns
     * false so the WebView handles the link itself.
     */
    protected Intent parseJsIntent(String url2) {
        Intent intent = DeepLinkRouter.parseDeepLink(this, url2);
        if (intent != null) {
            return intent;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_web_view);
        // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, so the screen stays on while this
        // page is visible.
        getWindow().addFlags(128);
        // May be null; the final load step is skipped in that case and the view stays empty.
        this.url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        getIntent().getStringExtra("back");
        this.shareDesc = getIntent().getStringExtra("shareDesc");
        getIntent().getBooleanExtra("useCache", false);
        boolean allowOpenLocal = getIntent().getBooleanExtra("allowOpenLocal", false);
        this.resetTitleEnabled = getIntent().getBooleanExtra("allowResetTitle", false);
        // Falls back to the page url when the shareUrl extra is missing or empty.
        this.shareUrl = getIntent().getStringExtra("shareUrl");
        if (TextUtils.isEmpty(this.shareUrl)) {
            this.shareUrl = this.url;
        }
        ((TextView) findViewById(R.id.titleName)).setText(title);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActWebViewWithShare.this.finish();
            }
        });
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Matches the 0–100 range that WebChromeClient reports in onProgressChanged.
        this.progressBar.setMax(100);
        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Wide viewport plus overview mode lays the page out at its declared width and then zooms
        // out so it fits the screen.
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only APKs, matched by a ".apk" suffix or the package-archive MIME type, are
                // handed to the system as a VIEW intent; other downloads get no handling.
                if (url.endsWith(".apk") || "application/vnd.android.package-archive".equals(mimetype)) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    ActWebViewWithShare.this.startActivity(intent);
                }
            }
        });
        this.webView.setWebChromeClient(new ShareChromeClient());
        // With allowOpenLocal true, none of the scheme routing below is installed.
        if (!allowOpenLocal) {
            this.webView.setWebViewClient(new WebViewClient() {
                public void onLoadResource(WebView webView, String requestUrl) {
                    // tel: resources skip the default handling; every other resource URL goes to
                    // the superclass.
                    if (!requestUrl.startsWith("tel:")) {
                        super.onLoadResource(webView, requestUrl);
                    }
                }

                @SuppressLint({"NewApi"})
                public WebResourceResponse shouldInterceptRequest(WebView webView, String requestUrl) {
                    if (requestUrl.startsWith("http") || requestUrl.startsWith("https") || requestUrl.startsWith("data:")) {
                        return super.shouldInterceptRequest(webView, requestUrl);
                    } else if (requestUrl.equalsIgnoreCase("about:blank")) {
                        return null;
                    } else {
                        return null;
                    }
                }

                public boolean shouldOverrideUrlLoading(WebView webView, String requestUrl) {
                    if (requestUrl.startsWith("http") || requestUrl.startsWith("https")) {
                        webView.loadUrl(requestUrl);
                        return false;
                    } else if (requestUrl.startsWith("js-dgjqxc://go?")) {
                        Intent intent = ActWebViewWithShare.this.parseJsIntent(requestUrl);
                        if (intent == null) {
                            return false;
                        }
                        ActWebViewWithShare.this.startActivity(intent);
                        return true;
                    } else if (requestUrl.startsWith("mqqwpa")) {
                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(requestUrl));
                        viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves the system to resolve the
                        // link only by action, data and the BROWSABLE category.
                        viewIntent.setComponent(null);
                        viewIntent.setSelector(null);
                        try {
                            ActWebViewWithShare.this.startActivity(viewIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                        // Returns true even when no app is installed (the exception is swallowed),
                        // so the WebView never tries to load this scheme.
                        return true;
                    } else if (!requestUrl.equalsIgnoreCase("about:blank") && !requestUrl.startsWith("data:")) {
                        // Covers schemes such as tel: or mailto:. If no app can open the link, the
                        // method returns false and the WebView gets the URL.
                        Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(requestUrl));
                        intent2.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent2.setComponent(null);
                        intent2.setSelector(null);
                        try {
                            ActWebViewWithShare.this.startActivity(intent2);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
        }
        // 2 is WebSettings.LOAD_NO_CACHE. It is set before the first loadUrl, so even the first
        // load skips the cache.
        this.webView.getSettings().setCacheMode(2);
        if (this.url != null) {
            this.webView.loadUrl(this.url);
        }
    }

    private class ShareChromeClient extends WebChromeClient {
        private ShareChromeClient() {
        }

        public void onProgressChanged(WebView webView, int newProgress) {
            ActWebViewWithShare.this.progressBar.setProgress(newProgress);
            // Reaching 100 hides the bar. Any lower value makes it visible again, so each new
            // navigation shows it anew.
            if (newProgress == 100) {
                ActWebViewWithShare.this.progressBar.setVisibility(View.GONE);
            } else {
                ActWebViewWithShare.this.progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(webView, newProgress);
        }

        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (ActWebViewWithShare.this.resetTitleEnabled) {
                ((TextView) ActWebViewWithShare.this.findViewById(R.id.titleName)).setText(title);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (this.webView != null) {
            // Loading about:blank first replaces the current page, so its content stops before the
            // WebView is released.
            this.webView.loadUrl("about:blank");
            this.webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.webView != null) {
            // Lets the WebView pause work it can safely stop, such as animations, while the
            // activity is in the background.
            this.webView.onPause();
        }
        // Uses the same tag string as the markLoad call in onResume.
        WebUtils.markClick(this, "shareWebView-ActWebViewWithShare");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }
        WebUtils.markLoad(this, "shareWebView-ActWebViewWithShare");
    }

}
