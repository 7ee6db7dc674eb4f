/*
 * A WebView that draws its own thin progress bar as a child view and routes links by scheme. The
 * constructor builds everything. It pins a horizontal ProgressBar at the top and turns on
 * JavaScript. A WebViewClient decides which URLs stay in the view, and a WebChromeClient feeds
 * load progress into the bar. The bar is the only state shared between the view and its chrome
 * client.
 */
package com.tallatro.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView：进度到100时隐藏进度条，http(s)链接在本页面内打开，
 * 其他链接（如 alipays://、weixin://）交给能处理它的应用，没有这样的应用时页面不动
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Converts 3 dp to pixels with rounding to the nearest value. At density 2.75 that is 8.25
        // + 0.5 = 8.75, which the cast turns into 8 px.
        int height = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
        // WebView lays out its children as an AbsoluteLayout, so x=0, y=0 pins the bar to the
        // top-left of the view at full width.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);

        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https pages itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // Any other scheme is handed to whatever activity accepts ACTION_VIEW for it.
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
                // The URL is consumed whether or not an app was found, so an unhandled scheme
                // leaves the current page in place.
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides only at exactly 100, and any lower value shows it again, so a new
                // load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
