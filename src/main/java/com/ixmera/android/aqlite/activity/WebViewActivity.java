package com.ixmera.android.aqlite.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixmera.android.aqlite.R;

public class WebViewActivity  extends Activity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    private WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webview =(WebView)findViewById(R.id.webview);

        // The caller passes the page address in the "url" extra.
        String url = getIntent().getStringExtra("url");
        Log.i(TAG, "url = " + url);
        webview.loadUrl(url);

        // 覆盖WebView默认通过第三方或系统浏览器打开网页的行为，使网页用WebView打开
        webview.setWebViewClient(new HelloWebViewClient());
    }

    // 按返回时返回到前一个界面，而不是退出WebView
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    // WebViewClient就是帮助WebView处理各种通知、请求事件的
    private static class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView and true is returned, so navigation never
            // hands off to an outside browser.
            view.loadUrl(url);
            return true;
        }
    }
}
