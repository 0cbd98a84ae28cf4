/*
 * Hosts a WebView that loads a level page built from the activity base URL, the user id and the
 * device id, and loads it again on every resume. Each page start records its URL in pageUrl, and
 * deep links, mqqwpa links and other non-web schemes are handed to other activities only while the
 * current page shares the level URL's host. A chrome client drives the progress bar and, when the
 * allowResetTitle extra is set, copies the page title into the header. onDestroy blanks, detaches
 * and destroys the WebView.
 */
package com.talvator.dgjqxc.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvator.common.utils.DeviceUtils;
import com.talvator.common.utils.WebUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.ApiEndpoints;
import com.talvator.lottery.biz.AnalyticsEvents;
import com.talvator.lottery.biz.DeepLinkRouter;
import com.talvator.lottery.biz.UserSession;

@SuppressLint("SetJavaScriptEnabled")
public class ActMyLevel extends BaseActvity {

    private WebView webView;
    private String url;
    private ProgressBar progressBar;
    private boolean allowResetTitle = false;
    /**
     * Written by onPageStarted and read in isFromLevelPage; volatile so each read sees the latest
     * page from any thread.
     */
    private volatile String pageUrl;

    /**
     * True only when both URLs are non-empty and their hosts match ignoring case, so the same host
     * in upper case still counts; a null host on either side gives false.
     */
    private boolean isFromLevelPage() {
        String current = pageUrl;
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    /**
     * Returns DeepLinkRouter's intent for the URL, or null when it yields none; the caller starts
     * it only when non-null.
     */
    protected Intent parseJsIntent(String url) {
        Intent intent=DeepLinkRouter.parseDeepLink(this,url);
        if(intent!=null) return intent;

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mylevel);

        //使屏幕保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //提交数据统计-我的升级页面
        AnalyticsEvents.reportSlot111(this);
        // Built once here from the string template; the same value is loaded below and again in
        // every onResume.
        url = getString(R.string.http_url_level, ApiEndpoints.getActivityBaseUrl(), UserSession.getUserId(),
                DeviceUtils.getDeviceId(this));
        String title=getString(R.string.title_activity_level);
        // Defaults to false, which keeps the fixed title set below.
        allowResetTitle = getIntent().getBooleanExtra("allowResetTitle", false);
        ((TextView)findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.webview_progress);
        progressBar.setMax(100);
        // 初始化webview的设置
        webView = (WebView) findViewById(R.id.webview_level);
        // 设置编码
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // 将图片调整到适合webview的大小
        webView.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webView.getSettings().setLoadWithOverviewMode(true);
        // 设置支持缩放
        webView.getSettings().setBuiltInZoomControls(true);
        // 打开js支持
        webView.getSettings().setJavaScriptEnabled(true);
        // 支持通过JS打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持插件
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new LevelChromeClient());
        //webview覆盖底层跳转回调函数
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the load goes on, so a link tapped on this page is checked
                // against this page's host.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.startsWith("tel:")) {
                } else {
                    super.onLoadResource(view, url);
                }
            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The "http" prefix also matches "https". Returning null lets WebView continue with
                // its own loading; links open apps only from shouldOverrideUrlLoading.
                if (!(url.startsWith("http") || url.startsWith("https") || url.startsWith("data:"))) {
                    return null;
                } else {

                    return super.shouldInterceptRequest(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // WebView加载web资源
                if (url.startsWith("http") || url.startsWith("https")) {
                    // Web URLs stay in this WebView; returning true tells WebView the load was
                    // handled here.
                    view.loadUrl(url);
                    return true;
                }else if(url.startsWith("js-dgjqxc://go?")){

                    if (isFromLevelPage()) {
                        Intent intent=parseJsIntent(url);
                        if (intent != null) {
                            ActMyLevel.this.startActivity(intent);
                        }
                    }
                    return true;
                }else if(url.startsWith("mqqwpa")){

                    if (isFromLevelPage()) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                    }
                    return true;
                }else if(!url.equalsIgnoreCase("about:blank") && !url.startsWith("data:") && isFromLevelPage()){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                return false;

            }

        });

        // 不使用缓存，每次从网络加载
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // An empty URL leaves the WebView blank.
        if(!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Blanks the page and removes the WebView from its parent before destroying it, since a
        // WebView should be detached from the view tree before destroy.
        if (null != webView) {
            webView.loadUrl("about:blank");
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != webView) {
            webView.onPause();
        }
        WebUtils.markClick(this, "level-" + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView) {
            // Resumes the paused WebView and then loads the level page again, so it is fetched
            // anew each time the screen returns, including right after the first load in onCreate.
            webView.onResume();
            // 返回页面时重新加载
            if(!TextUtils.isEmpty(url)){
                webView.loadUrl(url);
            }
        }
        WebUtils.markLoad(this, "level-" + getClass().getSimpleName());
    }

    private class LevelChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // Progress runs from 0 to 100; the bar is hidden at 100 and shown again when a new
            // load reports less.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title replaces the header only when the launching intent set
            // allowResetTitle.
            if (allowResetTitle) {
                ((TextView)findViewById(R.id.tv_title)).setText(title);
            }
        }
    }
}
