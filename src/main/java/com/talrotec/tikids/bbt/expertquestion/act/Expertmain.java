/*
 * Hosts the expert-online section: a TabHost of three embedded activities switched by a radio
 * group, plus a header text that opens Experts. Tabs are built in onStart only when
 * CacheManagerApp.USER_VERSION_TYPE is "1"; otherwise the tab layout is hidden. Choosing the ask
 * button launches SendMes for a result, and a second later the Myquestion tab (tab2) is selected.
 * A red-point receiver, registered in onResume and unregistered in onPause, shows or hides the
 * badge through onRedPointChangedLiastener. Every ask path first checks the istest flag in the
 * 3iKids preferences.
 */
package com.talrotec.tikids.bbt.expertquestion.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotec.tikids.bbt.activity.AppAbstractTabActivity;
import com.talrotec.tikids.bbt.broadcastreceiver.ShowInnerRedPointBroadCast;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.unicom.R;

/**
 * 专家在线主界面
 */
public class Expertmain extends AppAbstractTabActivity implements
        RadioGroup.OnCheckedChangeListener, ShowInnerRedPointBroadCast.OnShowingListener {

    private RadioButton ask;

    private RadioButton wode;

    private TabHost tabHost;

    private ShowInnerRedPointBroadCast srbc;//专家解答显示红点及未读数

    private ImageView redPointInMyAnswer;//我的提问右上角的红点

    private LinearLayout tabhost_layout;//最外层的线性布局

    private FrameLayout expert_no_service_layout;//未开通服务时显示的布局

    Button tiwen;//提问按钮

    TextView title_count;//默认显示的提问文字

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.expertmain);
        tabhost_layout = (LinearLayout) findViewById(R.id.tabhost_layout);
        tabHost = this.getTabHost();
        expert_no_service_layout = (FrameLayout) findViewById(R.id.expert_no_service_layout);
        tiwen = (Button) findViewById(R.id.title_btn_right);
        title_count = (TextView) findViewById(R.id.title_count);

        // Only version "1" gets the tab layout. Other versions hide it and leave
        // expert_no_service_layout as the layout file sets it.
        if (CacheManagerApp.USER_VERSION_TYPE.equals("1")) {

            expert_no_service_layout.setVisibility(View.GONE);
            tiwen.setVisibility(View.VISIBLE);

        } else {
            tabhost_layout.setVisibility(View.GONE);
            tiwen.setVisibility(View.GONE);
        }

        // The receiver calls back into this activity, which registers it only while resumed.
        srbc = new ShowInnerRedPointBroadCast();//广播
        srbc.setListerner(this);
        ask = (RadioButton) findViewById(R.id.ask);
        wode = (RadioButton) findViewById(R.id.wode);
        tiwen.setBackgroundResource(R.drawable.zhuanjia_tiwen);
        redPointInMyAnswer = (ImageView) findViewById(R.id.expert_answer_inner_red_point);
        // Overrides the VISIBLE set above, so the right title button is hidden for every version
        // and title_count serves as the ask entry.
        tiwen.setVisibility(View.GONE);
        title_count.setVisibility(View.VISIBLE);
        title_count.setText(getResources().getString(R.string.find_hudong_tiwen));
        // Must come before setTextColor: the text appearance carries its own color, which would
        // otherwise replace the white.
        title_count.setTextAppearance(Expertmain.this, android.R.style.TextAppearance_Widget_Button);
        title_count.setTextColor(getResources().getColor(R.color.white));
        Button sosBtn = (Button) this.findViewById(R.id.title_btn_left);
        sosBtn.setBackgroundResource(R.drawable.zhuanjiatuan);
        sosBtn.setVisibility(View.GONE);
        //隐藏刷新按钮
        this.findViewById(R.id.refresh_image).setVisibility(View.GONE);
        TextView titlename = (TextView) this.findViewById(R.id.title_name);
        titlename.setText(getResources().getString(R.string.zhuanjia_zaixian));
        RadioGroup rg2 = (RadioGroup) findViewById(R.id.raodio2);
        RadioButton dajia = (RadioButton) rg2
                .getChildAt(0);
        // The first radio button starts in the selected color; onCheckedChanged recolors the
        // buttons after that.
        dajia.setTextColor(Color.WHITE);
        rg2.setOnCheckedChangeListener(this);

        title_count.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SharedPreferences isEmailVerify = getSharedPreferences(
                        "3iKids", Context.MODE_PRIVATE);

                // Test accounts get a notice instead of the Experts screen.
                boolean isP = isEmailVerify.getBoolean("istest", false);
                if (isP) {
                    showToast(
                            Expertmain.this
                                    .getResources()
                                    .getString(R.string.test_tishi_tiwen),
                            Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(Expertmain.this,
                            Experts.class);
                    startActivity(intent);
                }
            }
        });

        tiwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SharedPreferences isEmailVerify = getSharedPreferences(
                        "3iKids", Context.MODE_PRIVATE);
                boolean isP = isEmailVerify.getBoolean("istest", false);
                if (isP) {
                    showToast(
                            Expertmain.this
                                    .getResources()
                                    .getString(R.string.test_tishi_tiwen),
                            Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(Expertmain.this,
                            SendMes.class);
                    // vip "1" goes to SendMes from this button and from the ask radio button
                    // alike.
                    intent.putExtra("vip", "1");
                    startActivity(intent);
                }

            }
        });
        sosBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Expertmain.this, ExperTuan.class);
                startActivity(intent);


            }
        });

        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, int checkedId) {
        // Every child of the group is cast to RadioButton and reset to black, so the group must
        // hold only radio buttons; the checked one then turns white.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            rb.setTextColor(Color.BLACK);
        }
        RadioButton rb = (RadioButton) group.findViewById(checkedId);
        rb.setTextColor(Color.WHITE);
        switch (checkedId) {
            // R.id.dajia switches to tab1 and shows title_count again.
            case R.id.dajia:
                tabHost.setCurrentTabByTag("tab1");
                tiwen.setVisibility(View.GONE);
                title_count.setVisibility(View.VISIBLE);
                break;
            case R.id.ask:
                RadioButton r = (RadioButton) group.findViewById(checkedId);
                // Acts only when ask is the button now checked.
                if (r.isChecked()) {
                    SharedPreferences isEmailVerify = getSharedPreferences(
                            "3iKids", Context.MODE_PRIVATE);
                    boolean isP = isEmailVerify.getBoolean("istest", false);
                    //提问
                    if (isP) {
                        showToast(
                                getResources().getString(
                                        R.string.test_tishi_tiwen),
                                Toast.LENGTH_SHORT);
                    } else {
                        ask.setChecked(true);
                        Intent intent = new Intent(this, SendMes.class);
                        intent.putExtra("vip", "1");
                        // Started for a result so onActivityResult can switch to tab2 on
                        // RESULT_OK.
                        startActivityForResult(intent, 0);
                    }

                    Handler handler = new Handler();
                    // Runs one second later, test account or not. It unchecks ask and checks wode,
                    // which calls this method again to select tab2 and hide title_count.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ask.setChecked(false);
                            tabHost.setCurrentTabByTag("tab2");
                            RadioButton rb = (RadioButton) group
                                    .findViewById(R.id.wode);
                            rb.setChecked(true);
                        }
                    }, 1000);

                }
                break;
            case R.id.wode:
                tabHost.setCurrentTabByTag("tab2");
                // title_count stays hidden on tab2 until R.id.dajia is chosen again.
                title_count.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only RESULT_OK matters, whatever the requestCode. Checking wode also triggers
        // onCheckedChanged, which repeats the tab switch and hides title_count.
        switch (resultCode) {
            case Activity.RESULT_OK:
                tabHost.setCurrentTabByTag("tab2");
                wode.setChecked(true);
                break;
        }
    }

    @Override
    protected void onStart() {

        // Tags tab1 to tab3 must match those used by setCurrentTabByTag. Tabs exist only for
        // USER_VERSION_TYPE "1", and are added once, on the first start that finds it.
        if (CacheManagerApp.USER_VERSION_TYPE.equals("1") && tabHost.getTabWidget().getTabCount() == 0) {
            tabHost.addTab(tabHost
                    .newTabSpec("tab1")
                    .setIndicator("textview")
                    .setContent(
                            new Intent(this, Authorityquestion.class)));

            tabHost.addTab(tabHost
                    .newTabSpec("tab2")
                    .setIndicator("button")
                    .setContent(new Intent(this, Myquestion.class)));

            tabHost.addTab(tabHost
                    .newTabSpec("tab3")
                    .setIndicator("button")
                    .setContent(new Intent(this, ZhiBoJian.class)));
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        IntentFilter filterLcb = new IntentFilter(
                "com.talrotec.tikids.redpoint.action");
        // Paired with unregisterReceiver in onPause, one call per resume and one per pause;
        // unregistering a receiver that isn't registered throws IllegalArgumentException.
        registerReceiver(srbc, filterLcb);
        super.onResume();
    }

    /**
     * 广播回调，由srbc调用
     */
    @Override
    public void onRedPointChangedLiastener(String message) {
        // Only the exact message "show" makes the badge visible. Any other message hides it but
        // keeps its space (INVISIBLE, not GONE).
        if (message.equals("show")) {
            redPointInMyAnswer.setVisibility(View.VISIBLE);
        } else {
            redPointInMyAnswer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(srbc);
        super.onPause();
    }


}
