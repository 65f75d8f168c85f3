/*
 * Shows a launch-ad link in an embedded WebView layer with a hide button. The owner calls loadData
 * to load the link, show to make it visible and release to destroy the WebView, and receives hide
 * clicks through ActionListener.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelbelia.common.views.AbsViewHolder;
import com.pelbelia.main.R;

/**
 * 启动页广告的链接页面
 */
public class LauncherAdViewHolder extends AbsViewHolder implements View.OnClickListener {
    private final String mLink;
    private WebView mWebView;
    private ActionListener mActionListener;

    public LauncherAdViewHolder(Context context, ViewGroup parentView, String link) {
        super(context, parentView);
        // The link is assigned after super returns, so init cannot read it; it is used only in
        // loadData.
        mLink = link;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_launcher_ad;
    }

    @Override
    public void init() {
        mWebView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        findViewById(R.id.btn_hide).setOnClickListener(this);
    }

    public void loadData() {
        mWebView.loadUrl(mLink);
    }

    public void show() {
        // Only changes visibility; the view must also be attached with addToParent to appear.
        mContentView.setVisibility(View.VISIBLE);
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        if (mActionListener != null) {
            mActionListener.onHideClick();
        }
    }

    @Override
    public void release() {
        // A destroyed WebView cannot be used again, so loadData must not be called after release.
        mWebView.destroy();
    }

    public interface ActionListener {
        void onHideClick();
    }
}
