/*
 * Base activity whose onCreate logs the class name, runs the platform setup, then calls ensureUI
 * with the saved state and loadData with the launching intent. Subclasses supply the layout, data
 * loading and refresh methods. onResume and onPause report page start and end to Baidu StatService
 * and Umeng MobclickAgent, using the simple class name as the page name.
 */
package com.framework.activity;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.framework.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动流程 1. onCreate(Bundle savedInstanceState) 2.ensureUI 3.loadData
 */
public abstract class AbstractActivity extends BaseActivity implements
        IDBActivity {
    protected Object appData; // DB<-App数据 层

    /**
     * 此方法在onCreate方法里被调用 重写时提供加载activity xml文件的操作， 绑定Activity以及Layout。
     * 必须的操作。
     */
    public abstract void ensureUI(Bundle saveInstanceState);


    public abstract void fillData();

    public abstract void refreshUI();

    @Override
    public abstract void refreshUI(Object data);

    /**
     * 从数据库加载数据
     */
    public abstract void loadData(Intent intent);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        System.out.println(getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // ensureUI runs before loadData so views exist when loaded data arrives.
        ensureUI(savedInstanceState);
        loadData(intent);

    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);

    }


}
