/*
 * Wraps an activity's layout in a frame with a title and the ll_pm network bar, shows or hides
 * that bar from the current network type, and turns error codes from responses into bar messages
 * or toasts. The view fields stay null until getContentView runs, so every view update before that
 * does nothing. onResume registers the connectivity receiver and onPause unregisters it, so the
 * two must be called in pairs. The receiver stores the latest network type in the CacheManager
 * singleton, and every display decision reads it back from there, with type 0 meaning no network.
 */
package com.talrotec.tikids.bbt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.CacheManager;
import com.framework.utils.KBMCLog;
import com.framework.utils.NetworkMonitor;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.unicom.R;

public class ActivityHelper
{
    /**
     * Inner container from activity_has_title that receives the caller's own layout.
     */
    LinearLayout ll_main_view;

    LayoutInflater mLayoutInflater;

    TextView title_name;

    BroadcastReceiver mNetworkBroadcastReceiver;

    /**
     * Null until getContentView runs, which is why every bar update checks it first.
     */
    LinearLayout ll_pm;

    TextView txt_pm;

    /**
     * Handler supplied by the owning activity; the bar updates in handleResopnseCodeErr are posted
     * through it instead of run directly.
     */
    Handler headler;


    public ActivityHelper(LayoutInflater mLayoutInflater, Handler headler)
    {
        this.headler = headler;
        this.mLayoutInflater = mLayoutInflater;
        // Runs on each connectivity broadcast while registered: it caches the new network type,
        // then updates the bar from that cached value.
        mNetworkBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                int networkType = NetworkMonitor.getSelfNetworkType(context);
                CacheManager.getInstance().setNetworkType(networkType);
                refreshNetworkStatus();
            }
        };
    }

    public final View getContentView(int layoutResID)
    {
        // Inflated with no parent, so the frame is meant to be set as the whole content view by
        // the caller.
        View view = mLayoutInflater.inflate(R.layout.activity_has_title, null);
        ll_main_view = (LinearLayout) view.findViewById(R.id.ll_main_view);
        ll_pm = (LinearLayout) view.findViewById(R.id.ll_pm);
        // With attachToRoot true the caller's layout goes inside ll_main_view, under the title
        // area of the frame.
        mLayoutInflater.inflate(layoutResID, ll_main_view, true);
        txt_pm = (TextView) view.findViewById(R.id.txt_pm);
        title_name = (TextView) view.findViewById(R.id.title_name);
        // Gives the title text a 2-pixel shadow shifted one pixel up, colored color_9.
        title_name.setShadowLayer(2, 0, -1, title_name.getResources().getColor(R.color.color_9));
        return view;
    }

    public void onPause(Context context)
    {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must follow a matching onResume.
        context.unregisterReceiver(mNetworkBroadcastReceiver);
    }

    public void onResume(Context context)
    {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mNetworkBroadcastReceiver, intentFilter);
        // Updates the bar from the cached type at once, without waiting for the next broadcast.
        refreshNetworkStatus();
    }

    private void refreshNetworkStatus()
    {
        int networkType = CacheManager.getInstance().getNetworkType();
        if (ll_pm != null)
        {
            // Type 0 counts as no network, so the bar shows; any other type hides it.
            if (networkType == 0)
            {
                ll_pm.setVisibility(View.VISIBLE);
            }
            else
            {
                ll_pm.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Activity开发时，定制errCode处理规则
     */
    public void handleResopnseCodeErr(final Context context, int errCode, String errMsg)
    {
        // Any message containing this phrase is replaced by a shorter timeout message before it is
        // shown and logged.
        if (errMsg != null && errMsg.contains("网络不给力"))
        {
            errMsg = "连接超时,请稍后重试!";
        }

        // A final copy lets the posted Runnable read the rewritten message.
        final String strTemp = errMsg;
        if (StringUtils.isNotBlank(errMsg))
        {
            switch (errCode)
            {
                // Codes -1 and -2 show the message in the bar for 3 seconds; code 0 and every
                // unlisted code show it as a toast; code 2 shows nothing. A blank message skips
                // all display but is still logged.
                case -2:
                case -1:
                    headler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // With no network the bar stays visible with its current text; with a
                            // network it shows kbmc_task_outtime, then the message itself when it
                            // is not blank.
                            int networkType =
                                    CacheManager.getInstance().getNetworkType();
                            if (ll_pm != null)
                            {
                                ll_pm.setVisibility(View.VISIBLE);
                                if (networkType != 0)
                                {
                                    txt_pm.setText(com.garvebex.voice.R.string.kbmc_task_outtime);
                                    if (StringUtils.isNotBlank(strTemp))
                                    {
                                        txt_pm.setText(strTemp);
                                    }
                                }
                            }
                        }
                    });

                    // 3秒后恢复为网络状态提示
                    headler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The bar text goes back to kbmc_task_nonet, and visibility follows
                            // the cached type at that moment, so with a network present the
                            // timeout notice disappears.
                            if (ll_pm != null)
                            {
                                int networkType =
                                        CacheManager.getInstance().getNetworkType();
                                txt_pm.setText(com.garvebex.voice.R.string.kbmc_task_nonet);
                                if (networkType == 0)
                                {
                                    ll_pm.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    ll_pm.setVisibility(View.GONE);
                                }
                            }

                        }
                    }, 3000);
                    break;
                case 0:
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();// 直接提示
                    break;
                case 2:
                    break;
                default:
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // Runs on every call, including blank messages and code 2.
        KBMCLog.w("ResopnseErr", "errCode:" + errCode + ",errMsg" + errMsg);

    }

    public void setTitle(String title)
    {
        // title_name is null until getContentView runs, and in that case the title is ignored.
        if (title_name != null)
        {
            title_name.setText(title);
        }
    }

}
