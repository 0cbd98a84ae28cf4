package com.talvator.dgjqxc.act;

import android.annotation.SuppressLint;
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
 * @see com.talvator.dgjqxc.act.ActWebView
 * 与ActWebView的区别在于生命周期，本Activity只在创建时加载网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActWebViewForDuobao extends BaseActvity
{
    private WebView webView;
    private ProgressBar progressBar;
    
    /**
     * Start URL from the url extra, loaded at the end of onCreate if not empty.
     */
    private String url;

    /**
     * When true, the page's own title replaces the header text as it arrives.
     */
    private boolean allowResetTitle = false;

    /**
     * Returns the router's Intent for a deep link, or null, in which case shouldOverrideUrlLoading
     * returns false.
     */
    protected Intent resolveJsIntent(String url) {
        Intent it = DeepLinkRouter.parseDeepLink(this, url);
        if (it != null) {
            return it;
        }

        return null;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        allowResetTitle = getIntent().getBooleanExtra("allowResetTitle", false);

        //标题
        TextView titleTx = (TextView) this.findViewById(R.id.vMainTitle);
        titleTx.setText(title);
        this.findViewById(R.id.vBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActWebViewForDuobao.this.finish();
            }
        });
        
        //初始化进度条，网页载入的过程中会显示
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setMax(100);

        webView = (WebView) this.findViewById(R.id.webView);
        webView.getSettings().setDefaultTextEncodingName("utf-8") ;
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Only APK downloads, matched by suffix or package-archive MIME type, are passed to the
        // system as a view Intent. Other downloads are ignored.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String arg1, String contentDisposition, String mimetype,
                    long contentLength) {
                if(url.endsWith(".apk")
                        || "application/vnd.android.package-archive".equals(mimetype)){
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ActWebViewForDuobao.this.startActivity(intent);
                }
            }
        });
        webView.setWebChromeClient(new DuobaoChromeClient());
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onLoadResource(WebView view, String url)
            {
                // tel: resources skip the superclass callback.
                if (url.startsWith("tel:"))
                {
                    return ;
                }

                super.onLoadResource(view, url);
            }
            
            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {
                // Every path ends in default loading, since the superclass also returns null;
                // "http" already covers https as a prefix.
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("data:"))
                {
                   return super.shouldInterceptRequest(view, url); 
                }
                if (url.equalsIgnoreCase("about:blank"))
                {
                    return null;
                }
                return null;
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Web pages load in this same view. The false return additionally lets the WebView
                // proceed with the URL.
                if (url.startsWith("http") || url.startsWith("https"))
                {
                    view.loadUrl(url);
                    return false ;
				}
				else if (url.startsWith("js-dgjqxc://go?")) {
					// When the router yields null, control falls through to the final return
					// false.
					Intent it = resolveJsIntent(url);
					if (it != null) {
						startActivity(it);
						return true;
					}
				} else if (!url.equalsIgnoreCase("about:blank") && !url.startsWith("data:")) {
					// With no separate mqqwpa branch here, such links also take this path. They
					// are started only if resolveActivity finds a browsable handler; otherwise
					// false is returned.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					if (intent.resolveActivity(ActWebViewForDuobao.this.getPackageManager()) != null)
					{
						ActWebViewForDuobao.this.startActivity(intent);
						return true;
					}
				}

                return false;
            }

        });

        // The cache mode is fixed to no-cache because no useCache extra is read. An empty or
        // missing url leaves the view blank.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if(!TextUtils.isEmpty(url)){
			webView.loadUrl(url);
		}
	}
	
	/**
	 * Shows the progress bar until progress reaches the max of 100, then hides it. The page title
	 * replaces the header only when allowResetTitle is set.
	 */
	private class DuobaoChromeClient extends WebChromeClient
	{
        @Override
        public void onProgressChanged(WebView view, int newProgress)
		{
            progressBar.setProgress(newProgress) ;
            
            if (newProgress == 100)
            {
                progressBar.setVisibility(View.GONE) ;
            }
            else
            {
                progressBar.setVisibility(View.VISIBLE) ;
            }
            
            super.onProgressChanged(view, newProgress);
		}
        
        @Override
        public void onReceivedTitle(WebView view, String title) 
        {
            super.onReceivedTitle(view, title);
            if (allowResetTitle) {
            	TextView titleTx = (TextView)findViewById(R.id.vMainTitle);
            	titleTx.setText(title);
            }
        }
    }
	
    @Override
    protected void onDestroy() {
    	if(this.webView!=null) {
    		// Loading about:blank first replaces the current page before the WebView is released.
    		this.webView.loadUrl("about:blank");
    		this.webView.destroy();
    	}
    	super.onDestroy();
    }

	
	@Override
    protected void onPause()
    {
        super.onPause();
        if (webView != null)
        {
            webView.onPause();
        }
		WebUtils.markClick(this,"webView-ActWebViewForDuobao");

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only resumes the view; the page loaded in onCreate is kept rather than reloaded.
        if (webView != null)
        {
            webView.onResume();
        }
		WebUtils.markLoad(this,"webView-ActWebViewForDuobao");

    }
	
}
