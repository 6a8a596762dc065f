/*
 * Base activity that sends layout resources through ActivityHelper, so each screen gets the shared
 * title frame and network bar. It forwards pauses, resumes, error codes and titles to the helper.
 * The helper is created before super.onCreate runs, so setContentView calls made during the
 * superclass onCreate already find it. JPush is told of each pause and resume together with the
 * helper.
 */
package com.talrotec.tikids.bbt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.framework.activity.AbstractActivity;
import com.talrotec.tikids.unicom.R;

public abstract class AppAbstractActivity extends AbstractActivity     
{

    /**
     * One helper per activity; it owns the title and bar views found in the wrapped layout.
     */
    ActivityHelper mActivityHelper;

    Handler headler = new Handler();

    /**
     * 返回true时使用系统默认的setContentView，不添加标题布局
     */
    public boolean useDefaultSetContentView()
    {
        return false;
    }

    @Override
    public final void setContentView(int layoutResID)
    {
        // On the default path the helper never finds its views, so setTitle and the network bar do
        // nothing for that screen.
        if (useDefaultSetContentView())
            super.setContentView(layoutResID);
        else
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
    public final void onCreate(Bundle savedInstanceState)
    {
        mActivityHelper = new ActivityHelper(LayoutInflater.from(this), headler);
        super.onCreate(savedInstanceState);
    }
    
    /**
     * 设置标题的背景色
     * @param resourceID
     */
    public void setTitleBackgroundColor(int resourceID){
    	// title_framelayout comes from the helper's frame, so this depends on the title-frame path
    	// of setContentView.
    	FrameLayout title_framelayout = (FrameLayout) findViewById(R.id.title_framelayout);
    	title_framelayout.setBackgroundColor(resourceID);
    }

    protected void onPause()
    {
        super.onPause();
       
        JPushInterface.onPause(this);
        // The receiver is unregistered on every pause, matching its registration in onResume.
        mActivityHelper.onPause(this);
    }

    protected void onResume()
    {
        super.onResume();
        JPushInterface.onResume(this);
        mActivityHelper.onResume(this);
        
    }

    @Override
    public void handleResopnseCodeErr(int errCode, String errMsg)
    {
        mActivityHelper.handleResopnseCodeErr(this, errCode, errMsg);
    }

    public void setTitle(String title)
    {
        // Sets the text of the helper's title view instead of the platform window title.
        mActivityHelper.setTitle(title);
    }

}
