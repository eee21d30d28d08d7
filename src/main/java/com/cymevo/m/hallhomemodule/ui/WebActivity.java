/*
 * Shows one page in a WebView with JavaScript enabled, titled from the intent extras. Back walks
 * the WebView history before leaving, and the WebView is destroyed together with the activity.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.broadcast.BroadcastManager;

/**
 * 网页：extra "url"、"title"；分享链接再来时（TAG_OPEN_H5_BY_XIAOYAOYOU）加载 ShareJumpActivity.url
 */
public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_home_title)).setText(getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.wv_home_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        BroadcastManager.getInstance().registerLocalReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ((TextView) findViewById(R.id.tv_home_title)).setText(ShareJumpActivity.title);
                // The statics are read when the broadcast arrives, so the newest stored link
                // loads. The previous page stays in history and back returns to it.
                webView.loadUrl(ShareJumpActivity.url);
            }
        }, new IntentFilter("TAG_OPEN_H5_BY_XIAOYAOYOU"));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages this WebView has visited, including a page replaced by a
        // broadcast, before the activity closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so nothing may use webView after this
        // point.
        webView.destroy();
        super.onDestroy();
    }
}
