/*
 * Generic web page screen. The title and url come from intent extras, and a non-empty param extra
 * is appended as a query string before the page loads. A plain WebViewClient keeps link navigation
 * inside this WebView instead of handing it to a browser.
 */
package cn.bralera.kehu.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralera.kehu.R;

public class WebViewActivity extends BaseActivity {

    ImageView mIVBack;
    TextView mTVTitle;
    WebView mWebView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        mIVBack = (ImageView) getViewById(R.id.back);
        mTVTitle = (TextView) getViewById(R.id.title);
        mTVTitle.setText(getIntent().getStringExtra("title"));
        mWebView = (WebView) getViewById(R.id.webview_wv);
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("url");
        String param = getIntent().getStringExtra("param");
        if (!TextUtils.isEmpty(param)) {
            // For example, url page.html with param a=1 loads page.html?a=1; a null or empty param
            // leaves the url as given.
            url = url + "?" + param;
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
