/*
 * Runs the login screen: it restores the saved account and remembered-password state, checks the
 * typed credentials, and logs in through two chained network requests. The first request exchanges
 * the account and password hash for a uuid and token. The second fetches the account's school URL
 * and version type; all of these are kept in static CacheManagerApp fields before
 * CacheManagerApp.getUserInfoAndSave finishes the login. The static autoLoginProtocal runs the
 * same chain from saved preferences for any BaseActivity. It also handles BACK with an exit
 * confirmation and offers region selection, parsed from a raw XML resource and saved to a second
 * preferences file.
 */
package com.talrotec.tikids.bbt.login.act;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.base.BaseActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.KBMCLog;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.activity.ShowFeatureActivity;
import com.talrotec.tikids.bbt.login.bean.User;
import com.talrotec.tikids.bbt.login.bean.Useryh;
import com.talrotec.tikids.bbt.login.protocal.LoginUuidProtocol;
import com.talrotec.tikids.bbt.login.protocal.SchoolUrlProtocal;
import com.talrotec.tikids.bbt.myspace.setting.protocal.PushMesssageSwitchProc;
import com.talrotec.tikids.bbt.selectRegion.RegionBean;
import com.talrotec.tikids.bbt.selectRegion.SAXPraserHelper;
import com.talrotec.tikids.bbt.selectRegion.SelectRegionAdapter;
import com.talrotec.tikids.bbt.selectRegion.SelectRegionFromLoginActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.WriteMessageToFile;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.unicom.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LoginActivity extends AbstractActivity implements
        OnClickListener {

    /**
     * Auto-login checkbox; when checked it forces the remember-password box on, so state 2 always
     * implies state 1's saved password.
     */
    private CheckBox choose_auto_login;
    private CheckBox choose_mima;
    private TextView selecte_service_text;
    /**
     * Static so that the static autoLoginProtocal callbacks can clear them in experience mode;
     * they point at the views of the most recent ensureUI.
     */
    static EditText username, password;
    /**
     * Spinner shown during an interactive login; set only by login() and nulled by
     * dismissDialog(), so a second dismiss does nothing.
     */
    ProgressDialog mpDialog;
    static SharedPreferences sharedPrefs;

    private User loginUser;
    private Useryh userfada = new Useryh();
    private AlertDialog dlg1;
    /**
     * Login-memory mode handed to getUserInfoAndSave: 0 keeps only the username, 1 also keeps the
     * password, 2 also logs in automatically; the checkbox listeners keep it in step with the
     * boxes.
     */
    int flag = 0;
    private boolean isJpush = false;
    private String msg;
    private Button experience_login;
    private ImageView img_head;

    /**
     * Set from the launching intent; the value "experience" makes the next BACK event be swallowed
     * instead of opening the exit dialog.
     */
    String from = "";

    @Override
    public void ensureUI(Bundle savedInstanceState) {
        setContentView(R.layout.login);


        // The intent-requested auto login runs only when the saved flag is not 2, because flag 2
        // already triggers autoLoginProtocal from isShowDialog below; the two conditions read the
        // same stored value, so one creation starts at most one automatic login.
        boolean isAutoLogin = this.getIntent().getBooleanExtra("isAutoLogin", false);
        if (isAutoLogin && getSharedPreferences("3iKids", 0).getInt("flag", -1) != 2) {
            autoLoginProtocal(true, this, false);
        }
        experience_login = (Button) findViewById(R.id.experience_login);
        img_head = (ImageView) findViewById(R.id.img_head);

        // getString may return null when the extra is absent, which replaces the "" default;
        // dispatchKeyEvent checks for blank before comparing.
        if (this.getIntent().getExtras() != null) {
            isJpush = this.getIntent().getExtras().getBoolean("isJPush", false);
            from = this.getIntent().getExtras().getString("from");
        }
        selecte_service_text = (TextView) findViewById(R.id.selecte_service_text);
        selecte_service_text.setText(Html.fromHtml("<u>" + getString(R.string.select_service_region) + "</u>>"));
        Button denglu1 = (Button) findViewById(R.id.loginnew);
        denglu1.setOnClickListener(this);
        selecte_service_text.setOnClickListener(this);
        choose_auto_login = (CheckBox) findViewById(R.id.choose_auto_login);
        choose_mima = (CheckBox) findViewById(R.id.choose_mima);
        username = (EditText) findViewById(R.id.yonghuming);
        // Restricts the account field to digits, matching the phone-number login type "1" sent by
        // login().
        username.setInputType(InputType.TYPE_CLASS_NUMBER);
        password = (EditText) findViewById(R.id.mima);
        sharedPrefs = getSharedPreferences("3iKids", 0);

        // Restores the form from the stored flag: 1 fills both fields and ticks remember-password,
        // 2 also ticks auto login, and any other value (including a missing key, read as -1)
        // restores only the username and resets flag to 0.
        if (sharedPrefs.getInt("flag", -1) == 1) {
            username.setText(sharedPrefs.getString("username", ""));
            password.setText(sharedPrefs.getString("password", ""));
            choose_mima.setChecked(true);
            flag = 1;
        } else if (sharedPrefs.getInt("flag", -1) == 2) {
            username.setText(sharedPrefs.getString("username", ""));
            password.setText(sharedPrefs.getString("password", ""));
            choose_auto_login.setChecked(true);
            choose_mima.setChecked(true);
            flag = 2;
        } else {
            username.setText(sharedPrefs.getString("username", ""));
            choose_mima.setChecked(false);
            flag = 0;
        }
        // Ticking auto login sets flag 2 and ticks remember-password, whose own listener then sees
        // auto login checked and also yields 2; unticking sets 0.
        choose_auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                choose_auto_login.setChecked(isChecked);

                if (isChecked) {
                    flag = 2;
                    choose_mima.setChecked(true);

                } else {
                    flag = 0;
                }
            }
        });
        // Unticking remember-password unticks auto login as well, so flag ends at 0; ticking gives
        // 2 if auto login is already ticked, otherwise 1.
        choose_mima.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                choose_mima.setChecked(isChecked);
                if (!isChecked) {
                    choose_auto_login.setChecked(isChecked);
                    flag = isChecked == true ? 1 : 0;
                } else {
                    if (choose_auto_login.isChecked()) {
                        flag = 2;
                    } else {
                        flag = isChecked == true ? 1 : 0;
                    }

                }
            }
        });
        // With no stored flag, which happens before any saved login, auto login starts ticked;
        // through the listeners above, flag becomes 2 and remember-password is ticked too.
        if (!sharedPrefs.contains("flag")) {
            choose_auto_login.setChecked(true);
        }

        // The experience button leaves the login flow for the feature showcase and finishes this
        // screen, so BACK from there does not return here.
        experience_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this, ShowFeatureActivity.class);
                startActivity(intent);
               LoginActivity.this.finish();
            }
        });


        // Registers this screen with ScreenManager so that popAllActivityExceptOne in the exit
        // dialog can close it with the rest of the stack.
        ScreenManager.getScreenManager().pushActivity(this);

        // Must run after sharedPrefs is assigned above, since isShowDialog reads the stored
        // auto-login flag from it.
        isShowDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A cached head image on external storage replaces the layout's default picture; when the
        // file is missing, getImageFromSD's null leaves the image untouched.
        String imgPath = CacheManagerApp.FILE_PATH + CacheManagerApp.HEAD_IMAGE_NAME;
        Bitmap bitmap = Utils.getImageFromSD(imgPath);
        if (bitmap != null) {
            Bitmap bitmap1 = Utils.getRoundedCornerBitmap(bitmap, 50);
            img_head.setImageBitmap(bitmap1);
            }

    }

    /**
     * Re-syncs the auto-login box with the field each time the screen becomes visible, so the box
     * matches flag after the user returns from another activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        choose_auto_login.setChecked(flag == 2);
    }

    @Override
    public void fillData() {

    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void refreshUI(Object data) {

    }

    @Override
    public void loadData(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        // Handles the login button and the region link; other views registered elsewhere use their
        // own listeners.
        switch (v.getId()) {

            case R.id.loginnew:
                // Login needs both fields non-blank; otherwise only the first blank field
                // (username is checked before password) shakes and gets a short toast (duration 0
                // is Toast.LENGTH_SHORT).
                if (StringUtils.isNotBlank(username.getText().toString()) && StringUtils.isNotBlank(password.getText().toString())) {
                    login();
                } else {
                    if (StringUtils.isBlank(username.getText().toString())) {
                        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                        username.startAnimation(shake);
                        Toast.makeText(this, this.getResources().getString(R.string.app_login_space_username), 0).show();
                    } else if (StringUtils.isBlank(password.getText().toString())) {
                        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                        password.startAnimation(shake);
                        Toast.makeText(this, this.getResources().getString(R.string.app_login_space_password), 0).show();
                    }
                }
                break;

            // 地区选择
            case R.id.selecte_service_text:
                // Region choice is delegated to its own activity; the in-dialog showSelectRegion
                // below does the same job inside this screen.
                Intent intent = new Intent(this, SelectRegionFromLoginActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * 登陆
     */
    private void login() {
        // Starts an interactive login: it builds the request from the form, shows a cancelable
        // spinner, and chains LoginUuidProtocol into SchoolUrlProtocal, finishing in
        // getUserInfoAndSave with the current flag.
        Log.i("开始时间!!!!!!!", "" + System.currentTimeMillis());

        WriteMessageToFile.setLoginTimeBegin(System.currentTimeMillis());

        // uuid carries whatever the user typed; loginType is always "1" here instead of the value
        // getLoginType would derive.
        loginUser = new User();
        loginUser.uuid = username.getText().toString();
        // A remembered password fills the field as the hash that was stored (told apart by length)
        String typed = password.getText().toString();
        loginUser.fdPsw = typed.length() < 30 ? Utils.encryptPassword(typed) : typed;
        loginUser.loginType = "1";

        mpDialog = new ProgressDialog(this);// 登录提示窗
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(getResources().getString(R.string.app_logining_message));
        // Cancelable, so the user can hide the spinner; this does not cancel the request, whose
        // callbacks still run.
        mpDialog.setCancelable(true);
        mpDialog.show();


        LoginUuidProtocol lgp = new LoginUuidProtocol();
        NetTask task = new NetTask(lgp, loginUser) {

            @Override
            protected void onResponse(NetTask task, Object data) {
                // A fresh User carries only uuid and token into the second request, so no other
                // field of the login response goes with it.
                User user = new User();
                User loginData = (User) data;
                user.uuid = loginData.uuid;
                user.token = loginData.token;
                // uuid and token are cached before rtnCode is checked, so a failed login still
                // overwrites any previous values.
                CacheManagerApp.UUID = user.uuid;
                CacheManagerApp.LOGIN_TOKEN = user.token;
                if(loginData.rtnCode ==1){
                    // Second step, taken only on rtnCode 1: it asks for the school URL of the
                    // logged-in account using the uuid and token just received.
                    SchoolUrlProtocal school = new SchoolUrlProtocal();
                    NetTask task1 = new NetTask(school, user) {
                        @Override
                        protected void onResponse(NetTask netTask, Object data) {

                            // The response map must hold an Integer under "rtnCode"; "msg" is kept
                            // in the field so the failure toast and getUserInfoAndSave can both
                            // use it.
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            int rtnCode = (Integer) map.get("rtnCode");
                            msg = (String) map.get("msg");
                            if(rtnCode==1){
                                @SuppressWarnings("unchecked")
                                ArrayList<HashMap<String, Object>> beanList =(ArrayList<HashMap<String, Object>>) map.get("beanList");

                                // Only the first bean is used; with a null or empty list the
                                // school URL and version type keep their earlier values and the
                                // login still proceeds.
                                if(beanList!=null&&beanList.size()>0){
                                    HashMap<String, Object> pasermap=beanList.get(0);
                                    CacheManagerApp.SHOOLE_URL =(String)pasermap.get("url");
                                    KBMCLog.i("----SHOOLE_URL:----",CacheManagerApp.SHOOLE_URL);
                                    CacheManagerApp.USER_VERSION_TYPE=(String)pasermap.get("vipPower");
                                }
                                // the hash that was sent is kept, not the password
                                String userpass = loginUser.fdPsw;
                                // The username comes from the text field at response time, not
                                // from loginUser, so it reflects any edit made while the request
                                // was running.
                                String userming = username.getText().toString();
                                CacheManagerApp.USER = user;
                                CacheManagerApp.LOGIN = 1;

                                // Hands off the rest of the login to getUserInfoAndSave with the
                                // hash, the username and flag (0, 1 or 2); the spinner is not
                                // dismissed on this path.
                                CacheManagerApp.getUserInfoAndSave(true, LoginActivity.this, true, msg, userpass,
                                        userming, flag, true,false);

                                Log.i("结束时间？？？？？？？", "" + System.currentTimeMillis());
                            } else {
                                // Failure of the second step shows the server's msg when it is
                                // non-blank, otherwise the generic login-failure text.
                                LoginActivity.this.dismissDialog();
                                Toast.makeText(LoginActivity.this, StringUtils.isNotBlank(msg) ? msg
                                        : getResources().getString(R.string.app_login_fail), 0).show();
                            }

                        }
                    };
                    sendTask(task1, false);
                }
                else{
                    // Failure of the first step shows CacheManagerApp.loginFailMsg in a dialog
                    // whose confirm handler does nothing, so the user stays on the form.
                    LoginActivity.this.dismissDialog();
                   CustomDialog.showCustomDialog(LoginActivity.this, "", CacheManagerApp.loginFailMsg, "",
                            getResources().getString(R.string.dialog_ok), getResources().getString(R.string.dialog_cancle), true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });

                      }




            }
        };

        // The false argument keeps sendTask's own progress display off, since mpDialog already
        // covers this request.
        sendTask(task, false);
    }

    /**
     * 用户开启发送推送消息通知
     */

    public void switchPushMessageSestting(HashMap<String, String> map) {

        // Sends the push-switch settings in map without a follow-up: onResponse is empty and the
        // finished callback only defers to NetTask, so the result does not reach the UI.
        PushMesssageSwitchProc typro = new PushMesssageSwitchProc();
        NetTask task1 = new NetTask(typro, map) {
            @Override
            protected void onResponse(NetTask netTask, Object data) {
            }

            @Override
            protected void onResopnseFinished(int respCode, Object obj) {
                super.onResopnseFinished(respCode, obj);

            }

        };
        sendTask(task1, false);
    }

    /**
     * @param isShowDlg 是否显示进度条
     * @param ac        活动窗口
     */
    public static void autoLoginProtocal(final boolean isShowDlg, final Context ac, final boolean isJpush) {
        // Repeats login() without the form: credentials come from the stored preferences, the flag
        // passed on is always 2, and isJpush is forwarded to getUserInfoAndSave; ac must be a
        // BaseActivity, because both requests are sent through it and the callbacks cast it to
        // Activity.
        WriteMessageToFile.setLoginTimeBegin(System.currentTimeMillis());

        // The local loginUser shadows the field, which is needed because this method is static; an
        // empty stored username still results in a request.
        User loginUser = new User();
        loginUser.uuid = ac.getSharedPreferences("3iKids", 0).getString("username", "");
        String userpass = ac.getSharedPreferences("3iKids", 0).getString("password", "");
        // The experience-mode flag is refreshed from preferences before the request and read again
        // after the second step finishes.
        CacheManagerApp.ISTEST = ac.getSharedPreferences("3iKids", 0).getBoolean("istest", false);
        // The prefs hold the password's hash, or the password itself if kept before that (as ChangePasswordActivity tells them apart, by length)
        loginUser.fdPsw = userpass.length() < 30 ? Utils.encryptPassword(userpass) : userpass;
        loginUser.loginType = "1";
        LoginUuidProtocol lgp = new LoginUuidProtocol();
        // Same two-step chain as login(); here no spinner is managed locally, and isShowDlg
        // decides whether sendTask shows its own.
        NetTask task = new NetTask(lgp, loginUser) {

            @Override
            protected void onResponse(NetTask task, Object data) {
                User user = new User();
                User loginData = (User) data;

                user.uuid = loginData.uuid;

                user.token = loginData.token;


                //登入的uuid和toke保存在缓存中
                CacheManagerApp.UUID = user.uuid;

                CacheManagerApp.LOGIN_TOKEN = user.token;
                // The second request runs only on rtnCode 1; otherwise a generic failure dialog is
                // shown and ac stays open.
                if(loginData.rtnCode ==1){
                SchoolUrlProtocal school = new SchoolUrlProtocal();
                NetTask task1 = new NetTask(school, user) {
                    @Override
                    protected void onResponse(NetTask netTask, Object data) {

                        HashMap<String, Object> map = (HashMap<String, Object>) data;
                        int rtnCode = (Integer) map.get("rtnCode");
                        String msg = (String) map.get("msg");
                        if(rtnCode==1){
                            @SuppressWarnings("unchecked")
                            ArrayList<HashMap<String, Object>> beanList =(ArrayList<HashMap<String, Object>>) map.get("beanList");

                            if(beanList!=null&&beanList.size()>0){
                                HashMap<String, Object> pasermap=beanList.get(0);
                                CacheManagerApp.SHOOLE_URL =(String)pasermap.get("url");
                                CacheManagerApp.USER_VERSION_TYPE=(String)pasermap.get("vipPower");
                            }
                            // Reads the outer loginUser, so the stored hash (or the fresh hash of
                            // a short stored value) is what getUserInfoAndSave keeps.
                            String userpass = loginUser.fdPsw;
                            // The username is re-read from preferences instead of from a text
                            // field, since no form is involved on this path.
                            String userming =  ac.getSharedPreferences("3iKids", 0).getString("username", "");
                            CacheManagerApp.USER = user;
                            CacheManagerApp.LOGIN = 1;
                            CacheManagerApp.getUserInfoAndSave(isShowDlg, (Activity) ac, true, msg, userpass,
                                    userming, 2, true,isJpush);
                        }
                        else{
                            // A non-1 rtnCode from the school URL step sends the user to the login
                            // form and closes ac.
                            Intent intent = new Intent(ac, LoginActivity.class);
                            ac.startActivity(intent);
                            ((Activity) ac).finish();
                        }

                    }

                    @Override
                    protected void onResopnseFinished(int respCode, Object obj) {
                        // A response code of 0 is treated like an expired session: it shows
                        // R.string.guoqi, reopens the login form and finishes ac.
                        if (respCode == 0) {

                            Toast.makeText(ac, ac.getResources().getString(R.string.guoqi), 0).show();
                            Intent intent = new Intent(ac, LoginActivity.class);
                            ac.startActivity(intent);
                            ((Activity) ac).finish();

                        }
                        // In experience mode the stored account is wiped and istest stays true, so
                        // the next auto login finds no credentials.
                        CacheManagerApp.ISTEST = ac.getSharedPreferences("3iKids", 0).getBoolean("istest", false);
                        if (CacheManagerApp.ISTEST) {// 体验模式下清空保存的账号
                            SharedPreferences sharedPreferences = ac.getSharedPreferences("3iKids", 0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // 存入数据
                            editor.putString("password", "");
                            editor.putString("username", "");
                            editor.putBoolean("istest", true);
                            // 提交修改
                            editor.commit();
                            CacheManagerApp.ISTEST = true;
                            // These static views belong to the last LoginActivity created in this
                            // process, not necessarily to ac.
                            username.setText("");
                            password.setText("");


                        }
                    }
                };


                ((BaseActivity) ac).sendTask(task1, isShowDlg);
                }
                else{
                    // Uses the fixed app_login_fail text instead of CacheManagerApp.loginFailMsg,
                    // unlike the interactive failure path in login().
                    CustomDialog.showCustomDialog(ac, "", ac.getResources().getString(R.string.app_login_fail), "",
                            ac.getResources().getString(R.string.dialog_ok),ac.getResources().getString(R.string.dialog_cancle), true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });

                }


            }
        };
        ((BaseActivity) ac).sendTask(task, isShowDlg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the event; any other key goes to the superclass.
        boolean isExit = false;
        // 按下的如果是BACK，同时没有重复
        if ((event.getAction()) == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "3iKids", 0);
            // Reports RESULT_CANCELED to a caller that started this screen for a result.
            setResult(Activity.RESULT_CANCELED);

            // Leaving from experience mode clears istest and resets the stored flag to 0, so the
            // next start neither restores the auto-login box nor runs autoLoginProtocal.
            if (sharedPreferences.getBoolean("istest", false)) {// 退出体验，保存数据

                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putBoolean("istest", false);
                editor.putInt("flag", 0);
                // 提交当前数据
                editor.commit();

                CacheManagerApp.ISTEST = false;

            }
            isExit = true;
        } else {
            // 回调父类的方法
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    /**
     * Intercepts every BACK event, both press and release, before onKeyDown sees it, and always
     * consumes it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isExit = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Coming from experience mode, one BACK event is swallowed and from is cleared, so
            // later events open the exit dialog.
            if (StringUtils.isNotBlank(from) && from.equals("experience")) {
                from = "";
            } else {


                // Because press and release both arrive here, the isShowing check keeps a second
                // event from stacking another dialog on the first.
                if (dlg1 == null || !dlg1.isShowing()) {

                    dlg1 = new AlertDialog.Builder(this).create();
                    // Touching outside cannot close the dialog; only its two buttons dismiss it.
                    dlg1.setCanceledOnTouchOutside(false);
                    dlg1.show();
                    Window window = dlg1.getWindow();
                    View view = View.inflate(this, R.layout.custom_dialog, null);
                    // setContentView on the window is done after show(), because the dialog window
                    // is created when it is first shown.
                    window.setContentView(view);
                    TextView zhuxiao = (TextView) view.findViewById(R.id.tv_alertdialog_text);
                    zhuxiao.setText(getString(R.string.alert_exit));
                    Button queding1 = (Button) view.findViewById(R.id.btn_ok);

                    Button quxiao = (Button) view.findViewById(R.id.btn_cancel);

                    queding1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // dlg1 is nulled after dismissal so the next BACK builds a new dialog.
                            if (dlg1 != null) {
                                dlg1.dismiss();
                                dlg1 = null;
                            }
                            SharedPreferences sharedPreferences = getSharedPreferences(
                                    "3iKids", 0);
                            // 实例化SharedPreferences.Editor对象
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Confirming exit clears the experience flag but, unlike onKeyDown,
                            // leaves the stored login flag as is.
                            editor.putBoolean("istest", false);
                            // 提交当前数据
                            editor.commit();
                            // Closes every activity tracked by ScreenManager before the session is
                            // torn down.
                            ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                            // Only a logged-in session has a cached user, whose readable database
                            // is closed and whose login state is reset to 0.
                            if (CacheManager.getInstance().getUserBean() != null) {
                                if (CacheManager.getInstance().getReadableDatabase().isOpen())
                                    CacheManager.getInstance().getReadableDatabase().close();
                                CacheManagerApp.LOGIN = 0;
                                CacheManager.getInstance().setUser(null);
                            }
                            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            am.restartPackage(getPackageName());
                            LoginActivity.this.finish();
                            // The static exit marker is set after finish(); other components can
                            // read it to tell a deliberate exit from a normal finish.
                            TIKidsApp.isExit = true;

                        }
                    });

                    quxiao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dlg1 != null) {
                                dlg1.dismiss();
                                dlg1 = null;
                            }
                        }
                    });
                }
            }
            isExit = true;
        } else {
            // 回调父类的方法
            isExit = super.dispatchKeyEvent(event);
        }
        return isExit;
    }

    /**
     * 判断登录类型
     */
    @SuppressWarnings("unused")
    private String getLoginType(String uuid) {
        // Checks in a fixed order, and the first match wins: mobile number "1", email "4", UUID
        // "2", anything else "3"; a string that matches more than one check gets the earlier code.
        if (Utils.isMobileNum(uuid)) {
            return "1";
        } else if (Utils.isEmail(uuid)) {
            return "4";
        } else if (Utils.isUUID(uuid)) {
            return "2";
        } else {
            return "3";
        }
    }

    @Override
    public void handleResopnseFinished(int protocolId, Object obj) {
        // Protocol id -1 is the only completion that closes the login spinner here; other ids
        // leave it showing.
        if (protocolId == -1) {
            dismissDialog();
        }
    }

    @Override
    public void handleResopnseCodeErr(int errCode, String errMsg) {
        // Any error code closes the spinner after the base class has handled the error, so a
        // failed request never leaves it spinning.
        super.handleResopnseCodeErr(errCode, errMsg);
        dismissDialog();
    }

    /**
     * Safe to call repeatedly; the null check and reset make a second call do nothing.
     */
    private void dismissDialog() {
        if (mpDialog != null) {
            mpDialog.dismiss();
            mpDialog = null;
        }
    }

    /**
     * Holds the preferences file with regionId and flaglau; it is kept as a field but reopened by
     * name in the other methods.
     */
    SharedPreferences preferences;

    /**
     * Despite its name, this shows no dialog: it loads the saved region id into
     * SelectRegionAdapter's static selection, starts autoLoginProtocal when the stored flag is 2,
     * and marks flaglau as 1 on the first call.
     */
    public void isShowDialog() {

        preferences = getSharedPreferences("Lanchur", MODE_PRIVATE);
        Editor editor = preferences.edit();
        SelectRegionAdapter.regionId = preferences.getString("regionId", "-1");
        int flaglau = preferences.getInt("flaglau", 0);

        // This local flag shadows the field; it reads the stored value, so ticking a box before
        // this call does not affect the decision.
        int flag = sharedPrefs.getInt("flag", -1); // 自动登陆标记
        if (flag == 2) {
            autoLoginProtocal(true, this, false);
        }

        // flaglau goes from 0 to 1 once and is never reset by this code, so the commit happens
        // only on the first run.
        if (flaglau == 0) {
            editor.putInt("flaglau", 1);
            editor.commit();
        }
    }

    /**
     * Selection state shared by showSelectRegion's item listener and saveRegionInfo; region_id
     * stays null until an item is tapped.
     */
    private List<RegionBean> regionList = new ArrayList<RegionBean>();
    private String region_id;
    private String bbtm = null;
    private String bbts = null;
    private boolean START_FROM_OTHER_APP = false;

    /**
     * 选择区域
     */
    @SuppressWarnings("unused")
    private void showSelectRegion() {
        // A parse failure is only printed; regionList keeps its previous contents (empty at first)
        // and the dialog is still shown.
        try {
            regionList = getChannelList();
        } catch (ParserConfigurationException e) {

            e.printStackTrace();
        } catch (SAXException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so BACK does not close it; the OK button, through saveRegionInfo, is the
        // only way out.
        dialog.setCancelable(false);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.customspinner);
        // 选择区域
        final SelectRegionAdapter adapter = new SelectRegionAdapter(this, regionList);
        final ListView select_region_listview = (ListView) window
                .findViewById(R.id.formcustomspinner_list);
        select_region_listview.setAdapter(adapter);
        select_region_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an item updates the adapter's static selection for highlighting and
                // records id and both URLs; nothing is saved until OK.
                RegionBean regionBean = regionList.get(position);
                if (regionBean != null) {
                    SelectRegionAdapter.regionId = regionBean.getId();
                    adapter.notifyDataSetChanged();
                    region_id = regionBean.getId();
                    bbtm = regionBean.getBbtm();
                    bbts = regionBean.getBbts();
                }
            }
        });
        Button btAll = (Button) window.findViewById(R.id.customspinner_btn_ok);
        btAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first, then re-reads the stored regionId into the adapter, so the static
                // selection matches what was committed.
                saveRegionInfo(dialog);


                SharedPreferences preferences = getSharedPreferences("Lanchur",
                        MODE_PRIVATE);
                Editor editor = preferences.edit();
                SelectRegionAdapter.regionId = preferences.getString("regionId", "-1");
                int flaglau = preferences.getInt("flaglau", 0);
                if (flaglau == 0) {
                    editor.putInt("flaglau", 1);
                    editor.commit();
                }
            }
        });
    }

    /**
     * 获取地区
     *
     * @return
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private List<RegionBean> getChannelList() throws ParserConfigurationException, SAXException,
            IOException {
        // Maps the ids "1" and "2" to localized names that SAXPraserHelper uses while building the
        // list.
        Map<String, String> map = new HashMap<String, String>();
        map.put("1", getString(R.string.region_standard));
        map.put("2", getString(R.string.region_sichuan));
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        XMLReader xmlReader = parser.getXMLReader();
        SAXPraserHelper helperHandler = new SAXPraserHelper(map);
        xmlReader.setContentHandler(helperHandler);
        InputStream stream = getResources().openRawResource(R.raw.regions);
        // The finally block closes the raw stream even when parse throws, and the exception still
        // reaches the caller.
        try {
            InputSource is = new InputSource(stream);
            xmlReader.parse(is);
        } finally {
            stream.close();
        }
        // Returns whatever the handler collected; on success this is the full region list from the
        // raw XML.
        return helperHandler.getList();
    }

    /**
     * 保存选择区域信息
     */
    private void saveRegionInfo(AlertDialog dlg) {

        SharedPreferences preferences = getSharedPreferences("Lanchur",
                MODE_PRIVATE);
        Editor editor = preferences.edit();
        // A new choice wipes the global database tables before saving, because cached data belongs
        // to the old region.
        if (region_id != null && !region_id.equals("")) {
            // 切换区域清空栏目数据
            TIKidsApp.deleteGlobalDBTables(CacheManager.getInstance().getGlobalWritableDatabase());
            editor.putString("regionId", region_id);
            editor.putString("bbtm", bbtm);
            editor.putString("bbts", bbts);
        } else {
            // With no choice made, the stored id is kept (default "-1") and the URLs come from
            // preferences, falling back to the current static values, so the statics below remain
            // unchanged on first use.
            editor.putString("regionId", preferences.getString("regionId", "-1"));
            bbtm = preferences.getString("bbtm", CacheManagerApp.URL_BBTM);
            bbts = preferences.getString("bbts", CacheManagerApp.URL_IBBS);
        }
        editor.commit();

        // The statics are updated from bbtm and bbts on both paths, so later requests use the
        // chosen or restored addresses.
        CacheManagerApp.URL_BBTM = bbtm;
        CacheManagerApp.URL_IBBS = bbts;
        // A null dialog is allowed, so the method can also save without closing anything.
        if (dlg != null) {
            dlg.dismiss();
        }


    }

}
