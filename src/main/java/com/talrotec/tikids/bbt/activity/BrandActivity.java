/*
 * Shows a branded web page from CacheManagerApp.PINPAI_URL in a WebView under the shared title
 * frame, with JavaScript and plugins enabled and links opened in the same WebView. When the page
 * asks for full-screen video, MyChromeClient moves the video view into a separate frame, hides the
 * WebView and makes the window full screen; leaving full screen reverses these steps. The WebView
 * is paused and resumed with the activity and destroyed after it.
 */
package com.talrotec.tikids.bbt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

public class BrandActivity extends AppAbstractActivity
{

    WebView webview;

    TextView title_name;

    private FrameLayout framelayout;

    WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    public void ensureUI(Bundle savedInstanceState)
    {
        // Goes through the base class title-frame path, so title_name is found in the frame
        // inflated by ActivityHelper.
        setContentView(R.layout.find_sub);
        webview = (WebView) findViewById(R.id.webview);
        title_name = (TextView) findViewById(R.id.title_name);
        framelayout = (FrameLayout) findViewById(R.id.webview_framelayout);
        WebSettings wSet = webview.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setPluginState(WebSettings.PluginState.ON);

        title_name.setText(getString(R.string.find_one));
        webview.loadUrl(CacheManagerApp.PINPAI_URL);
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        /**
         * 支持视频全屏播放
         */
        webview.setWebChromeClient(new MyChromeClient());

        /**
         * 适配,竖直滚动条不显示,列为1
         */
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);

        // Every request carries the default user agent with " Rong/2.0" appended.
        String USER_AGENT_STRING = webview.getSettings().getUserAgentString() + " Rong/2.0";
        webview.getSettings().setUserAgentString(USER_AGENT_STRING);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setLoadWithOverviewMode(true);
    }

    public class MyChromeClient extends WebChromeClient
    {
        private View customView;
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            // The callback and view are kept so onHideCustomView can notify the WebView and remove
            // the video container.
            customViewCallback = callback;
            customView = view;
            framelayout.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
            // view就是全屏视频的容器view
            framelayout.addView(view);
            BrandActivity.this.setFullScreen();
        }

        @Override
        public void onHideCustomView()
        {
            // customViewCallback stays null until a full-screen view has been shown, hence the
            // check.
            if (customViewCallback != null)
            {
                customViewCallback.onCustomViewHidden();
            }
            BrandActivity.this.quitFullScreen();
            if (customView != null)
            {
                framelayout.removeView(customView);
                customView = null;
            }
            framelayout.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 退出全屏
     */
    private void quitFullScreen()
    {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Only the FLAG_FULLSCREEN bit is cleared, so other window flags keep their values;
        // FLAG_LAYOUT_NO_LIMITS is cleared as well.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 设置全屏
     */
    private void setFullScreen()
    {
        // The mask limits the change to FLAG_FULLSCREEN.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void fillData()
    {
    }

    @Override
    public void loadData(Intent intent)
    {
    }

    @Override
    protected void onPause()
    {
        // The page is paused before the base class runs its pause steps.
        webview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        webview.onResume();
        super.onResume();
    }

    @Override
    public void refreshUI()
    {
    }

    @Override
    public void refreshUI(Object data)
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Child views are removed first, because destroy must be the last call made on this
        // WebView.
        webview.removeAllViews();
        webview.destroy();

    }

}
