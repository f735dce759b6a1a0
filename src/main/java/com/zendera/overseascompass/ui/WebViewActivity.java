/*
 * Shows a web page from title and url extras. startActivity packs them into the intent and
 * initParms reads them. initView wires the views and the WebView, and doBusiness loads the url.
 * The back key steps through the WebView's history before closing, while the top back icon closes
 * at once.
 */
package com.zendera.overseascompass.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendera.overseascompass.JavascriptInterface.JavaScriptManager;
import com.zendera.overseascompass.Manager.LanguageManager;
import com.zendera.overseascompass.R;
import com.zendera.overseascompass.annotation.FindViewById;
import com.zendera.overseascompass.annotation.InijectUtils;
import com.zendera.overseascompass.ui.base.BaseActivity;

/**
 * 网页展示（用户协议等）
 */
public class WebViewActivity extends BaseActivity {
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    @FindViewById(R.id.top_back_iv)
    private ImageView mIv_back;
    @FindViewById(R.id.top_title_tv)
    private TextView mTv_title;
    @FindViewById(R.id.webview)
    private WebView mWebView;

    private String mTitle;
    private String mUrl;

    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initParms(Bundle parms) {
        // Null parms leaves the url null, so doBusiness loads nothing.
        if (parms != null) {
            mTitle = parms.getString(KEY_TITLE);
            mUrl = parms.getString(KEY_URL);
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_webview;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void initView(View view) {
        // The annotated fields are null until this runs, so it comes before any use of them.
        InijectUtils.inject(this);
        mTv_title.setText(LanguageManager.getInstance().getTargetLanguageText(mTitle));
        mIv_back.setOnClickListener(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach JavaScriptManager as the global object ZendeRa. This works only with
        // JavaScript enabled on the line above.
        mWebView.addJavascriptInterface(new JavaScriptManager(), "ZendeRa");
        // 页面内跳转留在本 WebView
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void doBusiness(Context mContext) {
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void widgetClick(View v) {
        // Closes without stepping back through the web history.
        if (v.getId() == R.id.top_back_iv) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Goes back one page while history exists, otherwise closes.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Frees the WebView before the activity is torn down.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
