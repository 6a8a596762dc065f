/*
 * Tab-host version of the base activity: each layout resource is wrapped by ActivityHelper, with
 * no way to opt out. The helper is built before super.onCreate, so early setContentView calls find
 * it. Pause and resume unregister and register the network receiver, and error codes go to the
 * helper.
 */
package com.talrotec.tikids.bbt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.framework.activity.AbstractTabActivity;

public class AppAbstractTabActivity extends AbstractTabActivity
{
    ActivityHelper mActivityHelper;

    Handler headler = new Handler();

    public final void setContentView(int layoutResID)
    {
        // The view overloads below pass straight to the platform, so only layout ids receive the
        // title frame.
        this.setContentView(mActivityHelper.getContentView(layoutResID));
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
    }

    @Override
    public final void setContentView(View view)
    {
        super.setContentView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        mActivityHelper = new ActivityHelper(LayoutInflater.from(this), headler);
        super.onCreate(savedInstanceState);
    }

    protected void onPause()
    {
        super.onPause();
        mActivityHelper.onPause(this);
    }

    protected void onResume()
    {
        super.onResume();
        mActivityHelper.onResume(this);
    }

    @Override
    public void handleResopnseCodeErr(int errCode, String errMsg)
    {
        mActivityHelper.handleResopnseCodeErr(this, errCode, errMsg);
    }

}
