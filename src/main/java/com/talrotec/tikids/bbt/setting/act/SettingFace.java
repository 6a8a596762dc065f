/*
 * Runs the settings screen: ensureUI wires every row and the logout button to one click handler,
 * and onClick dispatches on the view id to sub-screens, outside links, the dialer, logout, the
 * avatar picker or an update check. A picked image comes back through onActivityResult, gets
 * cropped, and is written into the cached user bean by modifyNickNameOrHeadImage.
 * updateNickNameOrHeadImage then submits it and rolls back to tempHeadImage if the change fails.
 * The update check gets a download url, and downFile fetches the package on a worker thread. down
 * and downFailed hop back to the UI thread through handlerrefresh, where update installs the
 * package only if isSignedAsThisApp accepts it.
 */
package com.talrotec.tikids.bbt.setting.act;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.childcare.protocal.VerisionPublishPro;
import com.talrotec.tikids.bbt.login.act.LoginActivity;
import com.talrotec.tikids.bbt.myspace.act.AboutAct;
import com.talrotec.tikids.bbt.myspace.setting.protocal.ModifyNickNameOrHeadImgProtocal;
import com.talrotec.tikids.bbt.myspace.setting.protocal.PushMesssageSwitchProc;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.VideoUtils;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SettingFace extends AppAbstractActivity implements OnClickListener {

	/**
	 * Shows the rounded avatar; it is redrawn after a crop, after a failed change (from the saved
	 * file), and in onResume.
	 */
	private ImageView head;
	private RelativeLayout xiugaimima;
	private RelativeLayout pull_mes_setting;
	private RelativeLayout expiration_time;
	private RelativeLayout zaixiangengxin;
	private RelativeLayout guanzhuweibo;
	private RelativeLayout meihuwangzhan;
	private RelativeLayout kefudianhua;
	private RelativeLayout guanyu;
	private RelativeLayout rl_fankui;
	private Button tuchudenglu;
	/**
	 * Reused by each navigation click; logout builds its own local Intent instead.
	 */
	private Intent intent;
	private TextView http;
	private TextView tel;
	/**
	 * Filled by the update-check response and also copied into CacheManagerApp.DOWNURL, which is
	 * what the download actually reads.
	 */
	private String url;
	private TextView title_name;
	private TextView nickname_text;
	private TextView user_scroe_text;
	private String remark;
	/**
	 * Built only when the user accepts an update; downFile, down and downFailed all dereference
	 * it, so downFile must not run before it exists.
	 */
	public ProgressDialog pBar;
	private NotificationManager notificationManager;
	/**
	 * Created during construction on the main thread, so every Runnable posted by down and
	 * downFailed runs where views may be touched.
	 */
	private Handler handlerrefresh = new Handler();
	/**
	 * Retry counter for clearing the push alias at logout; it allows three calls in all and is
	 * reset to 0 after the third failure.
	 */
	int count = 0;
	private ProgressBar progressBar1;// 下载进度条
	RelativeLayout rl_touxiang;

	private MyInfoBean myInfoBean;
	/**
	 * Both type values are compared in modifyNickNameOrHeadImage and updateNickNameOrHeadImage to
	 * pick the field to send, commit or roll back.
	 */
	private int TYPE_NICKNAME = 0;// 设置昵称类型
	private int TYPE_HEADIMAGE = 1;// 设置头像类型
	private String tempHeadImage;// 缓存临时的头像名字（用与设置头像时 提交失败或取消回显）
	private String tempNickName;// 缓存临时的昵称名字（用与修改昵称时 提交失败或取消回显）
	private boolean isNicknameNoFocus = false;
	/**
	 * Set by a crop result so that the onResume that follows does not replace the new bitmap with
	 * the older saved file.
	 */
	boolean isNewPic = false;
	InputMethodManager imm;

	/**
	 * Runs the layout setup; the avatar and its row both register this activity as listener, so
	 * either one opens the same picker.
	 */
	@Override
	public void ensureUI(Bundle arg0) {
		setContentView(R.layout.settingface);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.shezhi));
		head = (ImageView) findViewById(R.id.sethead);
		rl_touxiang = (RelativeLayout) findViewById(R.id.rl_touxiang);
		TextView userName = (TextView) findViewById(R.id.setxiugaimima111);
		getResources().getString(
				R.string.zaixiangengxin);
		notificationManager = (NotificationManager) 
                getSystemService(NOTIFICATION_SERVICE);

		nickname_text = (TextView) findViewById(R.id.nickname_text);
		user_scroe_text = (TextView) findViewById(R.id.user_scroe_text);
		// The nickname label starts from CacheManagerApp.USER_NAME and not from the user bean.
		nickname_text.setText(CacheManagerApp.USER_NAME);
		xiugaimima = (RelativeLayout) findViewById(R.id.xiugaimima);
		pull_mes_setting = (RelativeLayout) findViewById(R.id.pull_mes_setting);
		expiration_time = (RelativeLayout) findViewById(R.id.expiration_time);
		zaixiangengxin = (RelativeLayout) findViewById(R.id.zaixiangengxin);
		guanzhuweibo = (RelativeLayout) findViewById(R.id.guanzhuweibo);
		meihuwangzhan = (RelativeLayout) findViewById(R.id.meihuwangzhan);
		kefudianhua = (RelativeLayout) findViewById(R.id.kefudianhua);
		guanyu = (RelativeLayout) findViewById(R.id.guanyu111);
		rl_fankui = (RelativeLayout) findViewById(R.id.rl_fankui);
		tuchudenglu = (Button) findViewById(R.id.bt_logoff);
		tuchudenglu.setText(getString(R.string.logout));
		head.setOnClickListener(this);
		rl_touxiang.setOnClickListener(this);
		xiugaimima.setOnClickListener(this);
		pull_mes_setting.setOnClickListener(this);
		expiration_time.setOnClickListener(this);
		zaixiangengxin.setOnClickListener(this);
		guanzhuweibo.setOnClickListener(this);
		meihuwangzhan.setOnClickListener(this);
		kefudianhua.setOnClickListener(this);
		guanyu.setOnClickListener(this);
		rl_fankui.setOnClickListener(this);
		tuchudenglu.setOnClickListener(this);
		http = (TextView) findViewById(R.id.http);
		tel = (TextView) findViewById(R.id.tel);
		TextView version = (TextView) findViewById(R.id.versionname);
		String setting_current_version = getResources().getString(
				R.string.dangqianbanben);
		// Appends the versionName from getVersion, which is the literal "versionName" if the
		// package lookup fails.
		version.setText(setting_current_version + getVersion());
		// These values are captured when the screen is built (the head image is refreshed after
		// each accepted change) and are what a failed change rolls back to.
		tempHeadImage = ((MyInfoBean) CacheManager.getInstance().getUserBean()).headimage;
		tempNickName = ((MyInfoBean) CacheManager.getInstance().getUserBean()).nickname;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	}

	@Override
	public void fillData() {

	}

	@Override
	public void loadData(Intent arg0) {

	}

	@Override
	public void refreshUI(Object arg0) {

	}

	@Override
	public void refreshUI() {

	}

	/**
	 * Every click first forces the nickname label visible, then handles the clicked view by its
	 * id.
	 */
	@Override
	public void onClick(View v) {
		setNicknameNoFocus();
		switch (v.getId()) {
		// 设置头像
		case R.id.rl_touxiang:
		case R.id.sethead:
			// Test accounts are flagged with the boolean "istest" in the app's private
			// preferences; they only get a toast and cannot change the avatar.
			SharedPreferences pre1 = getSharedPreferences("3iKids", MODE_PRIVATE);
			Boolean istest1 = pre1.getBoolean("istest", false);
			if (istest1) {
				String test_tishi = getResources().getString(
						R.string.test_tishi);
				showToast(test_tishi, Toast.LENGTH_SHORT);
			} else {
				// 判断网络
				if (Utils.isHasNetworkInfo(SettingFace.this)
						|| Utils.checkWifi(SettingFace.this)) {
					new AlertDialog.Builder(this)
							.setTitle(R.string.setting_user_head_title)
							.setItems(R.array.choose_image_source,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface paramDialogInterface,
												int paramInt) {
											// Item 0 of the choose_image_source array opens the
											// camera and item 1 the gallery; the result comes back
											// through onActivityResult.
											if (paramInt == 0) {// 调用摄像头拍照
												VideoUtils
														.start(
																SettingFace.this,
																3);

											} else if (paramInt == 1) {// 从相册中选择照片
												VideoUtils
														.start(
																SettingFace.this,
																1);

											}
										}
									}).setNegativeButton(R.string.dialog_cancle,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface arg0, int i) {
										}
									}).create().show();
				} else {
					Toast.makeText(SettingFace.this,
							getString(R.string.refresh_no_net_alert),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// 修改密码
		case R.id.xiugaimima:
			intent = new Intent(SettingFace.this, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		// 推送消息设置
		case R.id.pull_mes_setting:
			intent = new Intent(SettingFace.this,
					PullMessageSettingActivity.class);
			startActivity(intent);
			break;
		// 有效期设置
		case R.id.expiration_time:
			intent = new Intent(SettingFace.this, ExpirationTimeActivity.class);
			startActivity(intent);
			break;
		// 在线更新
		case R.id.zaixiangengxin:
			if (Utils.isHasNetworkInfo(SettingFace.this)
					|| Utils.checkWifi(SettingFace.this)) {
				// Waiting dialog for the version check; it is dismissed 3 s after a blank url, 1 s
				// after a usable url, or at once when respCode is not 1.
				final AlertDialog dlg2 = new AlertDialog.Builder(this).create();
				dlg2.show();
				Window window1 = dlg2.getWindow();
				final View inflate1 = View.inflate(this, R.layout.dia2, null);
				window1.setContentView(inflate1);
				VerisionPublishPro typro = new VerisionPublishPro();
				// Sends the platform name, the versionName and the integer versionCode so the
				// server can decide whether a newer build exists.
				HashMap map = new HashMap();
				map.put("translation", "Android");
				map.put("version", getVersion() + "");
				map.put("versionNo", getVersionNo() + "");
				NetTask task1 = new NetTask(typro, map) {
					@Override
					protected void onResponse(NetTask arg0, Object data) {
						HashMap datamap = (HashMap) data;
						url = (String) datamap.get("url");
						remark = (String) datamap.get("remark");
						CacheManagerApp.REMARK = remark;
						CacheManagerApp.DOWNURL = url;
						// A blank url means no newer version: after 3 s the waiting dialog closes
						// and a toast says so.
						if ((!StringUtils.isNotBlank(url))) {
							Handler handker = new Handler();
							handker.postDelayed(new Runnable() {
								@Override
								public void run() {
									dlg2.dismiss();
									showToast(
											getResources().getString(
													R.string.meyoubanben),
											Toast.LENGTH_SHORT);
								}
							}, 3000);
						} else {
							Handler handker = new Handler();
							handker.postDelayed(new Runnable() {
								@Override
							public void run() {
								// Reads the url from CacheManagerApp.DOWNURL, which the response
								// stored just before this Runnable was posted.
								final String downLoadPath = CacheManagerApp.DOWNURL;
								final AlertDialog dlg = new AlertDialog.Builder(
										SettingFace.this).create();
								dlg.show();
								Window window = dlg.getWindow();
								View inflate = View.inflate(SettingFace.this,
										R.layout.gengxindia, null);
								window.setContentView(inflate);
								TextView masaage = (TextView) inflate
										.findViewById(R.id.gengxinmes);
								masaage
										.setText(CacheManagerApp.REMARK);
								Button queding = (Button) inflate
										.findViewById(R.id.queding1);
								queding.setOnClickListener(new OnClickListener() {
									public void onClick(View arg0) {
								dlg.dismiss();
								 // The spinner is built before downFile because downFile shows it
								 // first thing.
								 pBar = new ProgressDialog(SettingFace.this);
								 pBar.setTitle(getResources().getString(
											R.string.zhengzaixiazai));
								 pBar.setMessage(getResources().getString(
											R.string.qingxiaohou));
								 pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								    downFile(downLoadPath);}});
								Button quxiao = (Button) inflate
										.findViewById(R.id.quxiao1);
								quxiao.setOnClickListener(new OnClickListener() {
									public void onClick(View arg0) {
								dlg.dismiss();
								// Cancelling also closes any spinner still showing from an earlier
								// accepted download.
								if (null != pBar && pBar.isShowing()) {
									pBar.dismiss();
								}
							}});
								dlg2.dismiss();
							}
							},1000);
						}
					}

					@Override
					protected void onResopnseFinished(int respCode, Object packObj) {
						super.onResopnseFinished(respCode, packObj);
						// Any response code other than 1 is shown as a failed update check.
						if (respCode != 1) {
							dlg2.dismiss();
							showToast(
									getResources()
											.getString(
													R.string.lijigengxin_defeated),
									Toast.LENGTH_SHORT);
						}
					}
				};
				sendTask(task1, false);
			} else {
				showToast(getResources().getString(R.string.not_net),
						Toast.LENGTH_SHORT);
			}
			break;
		// 关于
		case R.id.guanyu111:
			intent = new Intent(SettingFace.this, AboutAct.class);
			startActivity(intent);
			break;
		// 意见反馈
		case R.id.rl_fankui:
			intent = new Intent(SettingFace.this, YiJianFanKui.class);
			startActivity(intent);
			break;
		// 关注微博
		case R.id.guanzhuweibo:
			intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// Opens a fixed profile page through ACTION_VIEW, so whichever app handles the link
			// takes over.
			Uri content_url1 = Uri
					.parse("http://social.example/example_account");
			intent.setData(content_url1);
			startActivity(intent);
			break;
		// 网站
		case R.id.meihuwangzhan:
			intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri
					.parse("http://" + http.getText());
			intent.setData(content_url);
			startActivity(intent);
			break;
		// 客服电话
		case R.id.kefudianhua:
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			Window window = dlg.getWindow();
			final View inflate = View.inflate(this, R.layout.custom_dialog, null);
			window.setContentView(inflate);
			TextView zhuxiao = (TextView) inflate
					.findViewById(R.id.tv_alertdialog_text);
			String diadianhua = getResources().getString(R.string.dadianhua);
			zhuxiao.setText(diadianhua);
			// 确定
			Button queding = (Button) inflate.findViewById(R.id.btn_ok);
			queding.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// 拨打客服电话
					String phoneNum = tel.getText()+"";
                    if (phoneNum == null || "".equals(phoneNum)) {
                        Toast.makeText(SettingFace.this, "Please input PhoneNum!", Toast.LENGTH_SHORT).show();
                    } else {
                        // ACTION_CALL dials at once without showing the dialer, unlike
                        // ACTION_DIAL.
                        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                        startActivity(dialIntent);
						dlg.dismiss();
                    }
				}
			});

			Button quxiao = (Button) inflate.findViewById(R.id.btn_cancel);
			quxiao.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dlg.dismiss();
				}
			});

			break;
		// 退出登录
		case R.id.bt_logoff:
			final AlertDialog dlg1 = new AlertDialog.Builder(this).create();
			dlg1.show();
			Window window3 = dlg1.getWindow();
			final View inflate3 = View.inflate(this, R.layout.custom_dialog, null);
			window3.setContentView(inflate3);
			TextView zhuxiao1 = (TextView) inflate3
					.findViewById(R.id.tv_alertdialog_text);
			String diatuichu = getResources().getString(R.string.diatuichu);
			zhuxiao1.setText(diatuichu);
			Button queding1 = (Button) inflate3.findViewById(R.id.btn_ok);
			queding1.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					//退出登录
					CacheManagerApp.isLogout = true;
					HashMap map = new HashMap();
					// The user id must be read here, before setUser(null) below clears the cached
					// bean.
					map.put("fdUserId", ((MyInfoBean)(CacheManager.getInstance()
							.getUserBean())).getUserId());
					map.put("fdCanSendFlg", "0");
					switchPushMessageSestting(map);
					notificationManager.cancelAll();
					ScreenManager.getScreenManager().popAllActivityExceptOne(
							null);
					// 判断数据库是否打开，如果打开关闭.
					if (true == CacheManager.getInstance().getReadableDatabase()
							.isOpen()) {
						CacheManager.getInstance().getReadableDatabase().close();
					}
					CacheManagerApp.LOGIN = 0;
					// 在登录界面显示过退出登录标志为1
					CacheManagerApp.LOGINFOREXIT = 1;
					CacheManager.getInstance().setUser(null);
					SharedPreferences pre = getSharedPreferences("3iKids", MODE_PRIVATE);
					// The stored flag is read before any edit, so the checks below see the value
					// from before logout.
					int flag = pre.getInt("flag", -1);
					
					// Clears the push alias by setting an empty one; a nonzero result code retries
					// through the same callback until count reaches 3.
					JPushInterface.setAlias(SettingFace.this, "", new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias, Set<String> tags) {
							if (code != 0) {
								count++;
								if (count < 3) {
									JPushInterface.setAlias(SettingFace.this, "", this);
								} else {
									count = 0;
								}
							}
						}
					});
					SharedPreferences.Editor editor = pre.edit();
					// Traced: a flag of 2 becomes 0; for a test account the saved username and
					// password are blanked and the flag becomes 0 whatever it was.
					if (flag == 2) {
						editor.putInt("flag", 0);
					}
					if (pre.getBoolean("istest", false)) {
						editor.putString("username", "");
						editor.putString("password", "");
						editor.putInt("flag", 0);
					}
					// The test marker is cleared in both the preferences and CacheManagerApp, so
					// the next login starts as a normal account.
					editor.putBoolean("istest", false);
					CacheManagerApp.ISTEST = false;
					editor.commit();
					ScreenManager.getScreenManager().popAllActivityExceptOne(
							null);
					Intent intent = new Intent(SettingFace.this,
							LoginActivity.class);
					// CLEAR_TOP brings the login screen to the top, removing any screens above an
					// existing instance of it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					dlg1.dismiss();
					finish();
				}
			});
			Button quxiao1 = (Button) inflate3.findViewById(R.id.btn_cancel);
			quxiao1.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dlg1.dismiss();
				}
			});
			break;
		}
	}

	/**
	 * Request 100 is the camera, 400 the gallery and 500 the crop; the first two feed
	 * startPhotoZoom, and only the crop result changes the avatar.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Bitmap photo;
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:// 拍照返回
			if (resultCode == RESULT_OK) {
				// The camera result carries no image itself; the crop reads the file
				// VideoUtils.fileUri points to, and only when RESULT_OK.
				VideoUtils.startPhotoZoom(SettingFace.this, VideoUtils.fileUri);
			}
			break;
		case 400:// 从相册选择返回
			if (data != null) {
				VideoUtils.startPhotoZoom(SettingFace.this, data.getData());
			}
			break;
		case 500:// 裁剪返回
			if (data != null) {
				// Set before the bitmap is checked, so even an empty crop keeps the next onResume
				// from reloading the saved file.
				isNewPic = true;
				photo = VideoUtils.getPicToView(data);
				if (photo != null) {
					// The 90-radius rounded copy is only for display; the unrounded photo is what
					// gets encoded and sent.
					Bitmap bt = Utils.getRoundedCornerBitmap(photo, 90);
					head.setImageBitmap(bt);
					// 更新头像,调用接口
					modifyNickNameOrHeadImage(TYPE_HEADIMAGE, Utils
							.bitmapToString(photo), photo);
				}
			}
			break;
		}

	}

	/**
	 * @param type
	 *            设置头像还是修改名字标志
	 * @param str
	 *            头像对象转成后的字符串
	 * @param bitmap
	 *            头像对象
	 */
	private void modifyNickNameOrHeadImage(int type, String str, Bitmap bitmap) {
		// The bean is changed in place before sending, so the cached user already holds the new
		// image string while the request is pending.
		String token = CacheManagerApp.LOGIN_TOKEN;
		myInfoBean = (MyInfoBean) CacheManager.getInstance().getUserBean();
		if (myInfoBean != null) {
			if (type == TYPE_NICKNAME) {// 设置昵称
			} else if (type == TYPE_HEADIMAGE) {// 设置头像
				myInfoBean.headimage = str;
			}
			HashMap map = new HashMap();
			map.put("token", token);
			map.put("tempUserBean", myInfoBean);
			updateNickNameOrHeadImage(type, bitmap, map);
		} else {
			// With no cached user, only the user info is reloaded; nothing is sent and the picked
			// image is not resubmitted.
			CacheManagerApp.getUserInfoAndSave(true, this, false, null, null,
					null, -1, false, false);
		}
	}

	/**
	 * @param type
	 *            设置头像还是修改名字标志
	 * @param bitmap
	 *            头像对象
	 * @param map
	 *            更新头像所用的map
	 */
	private void updateNickNameOrHeadImage(final int type,
			final Bitmap bitmap, HashMap map) {
		// The result dialog is built on every response and only its text and the rollback depend
		// on rtnCode.
		ModifyNickNameOrHeadImgProtocal modifyNickNameProtocal = new ModifyNickNameOrHeadImgProtocal();
		NetTask netTask = new NetTask(modifyNickNameProtocal, map) {
			@Override
			protected void onResponse(NetTask task, Object obj) {
				// The protocol's parsed result is an Integer; 1 means the server accepted the
				// change.
				int rtnCode = (Integer) obj;
				myInfoBean = (MyInfoBean) CacheManager.getInstance()
						.getUserBean();
				final AlertDialog dlg1 = new AlertDialog.Builder(
						SettingFace.this).create();
				// Not cancelable, and with the cancel button hidden OK is the only way to close
				// it.
				dlg1.setCancelable(false);
				dlg1.show();
				Window window1 = dlg1.getWindow();
				final View inflate1 = View.inflate(SettingFace.this,
						R.layout.custom_dialog, null);
				window1.setContentView(inflate1);
				TextView zhuxiao = (TextView) inflate1
						.findViewById(R.id.tv_alertdialog_text);
				Button queding = (Button) inflate1.findViewById(R.id.btn_ok);
				Button quxiao1 = (Button) inflate1
						.findViewById(R.id.btn_cancel);
				quxiao1.setVisibility(View.GONE);
				queding.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg1.dismiss();
					}
				});
				// 成功
				if (rtnCode == 1) {
					zhuxiao.setText(getString(R.string.xiugaichenggogn));

					// 头像修改成功
					if (type == TYPE_HEADIMAGE) {
						// Saves the bitmap under HEAD_IMAGE_NAME, the file onResume and the
						// rollback read, then advances tempHeadImage so a later failure returns to
						// this image.
						try {
							Utils.saveImageFile(SettingFace.this, bitmap,
									CacheManagerApp.HEAD_IMAGE_NAME);
							CacheManagerApp.isUpdateHead = 1;
							tempHeadImage = myInfoBean.headimage;

						} catch (IOException e) {
							// If saving throws, tempHeadImage and isUpdateHead keep their old
							// values even though the server accepted the change.
							e.printStackTrace();
						}
						// 昵称修改成功
					} else if (type == TYPE_NICKNAME) {
						nickname_text.setVisibility(View.VISIBLE);
						nickname_text.setText(CacheManagerApp.USER_NAME);
					}
				} else {
					// 失败,还原设置的头像（昵称）
					zhuxiao.setText(getString(R.string.xiugaishibai));
					if (type == TYPE_HEADIMAGE) {
						// Restores the bean's image string and redraws the avatar from the saved
						// file, which holds the last image saved after a successful change.
						myInfoBean.headimage = tempHeadImage;
						String imgPath = CacheManagerApp.FILE_PATH
								+ CacheManagerApp.HEAD_IMAGE_NAME;
						Bitmap	b1 = Utils.getImageFromSD(imgPath);
						if (b1 != null) {
							Bitmap bt = Utils.getRoundedCornerBitmap(b1, 90);
							head.setImageBitmap(bt);
						}
					} else if (type == TYPE_NICKNAME) {
						myInfoBean.nickname = tempNickName;
					}
				}
			}
		};
		sendTask(netTask, true);
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	private String getVersion() {
		// Returns the versionName shown to users; on lookup failure it returns the literal
		// "versionName", which then reaches both the label and the update request.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "versionName";
		}
	}

	/**
	 * 设置推送开关 设置推送开关接口
	 * 
	 * @param map
	 */
	public void switchPushMessageSestting(HashMap map) {
		// Sends the push switch and ignores the reply; logout calls it with flag "0" while the
		// user bean is still set.
		PushMesssageSwitchProc typro = new PushMesssageSwitchProc();
		NetTask task1 = new NetTask(typro, map) {
			@Override
			protected void onResponse(NetTask arg0, Object data) {
			}

			@Override
			protected void onResopnseFinished(int respCode, Object obj) {
				super.onResopnseFinished(respCode, obj);
			}
		};
		sendTask(task1, false);
	}

	/**
	 * 获取版本号(内部识别号)
	 * 
	 * @return 当前应用的版本号
	 */
	private int getVersionNo() {
		// Returns the integer versionCode, or 0 if the package lookup fails.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			int versionNo = info.versionCode;
			return versionNo;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 下载安装包到外部存储
	 */
	void downFile(final String url) {
		// Shows the spinner on the calling UI thread; the blocking HTTP request runs on a new
		// thread, since network calls on the main thread are not allowed.
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					is = entity.getContent();
					if (is != null) {

						// Always writes bbt.apk in the external storage root, replacing any
						// earlier download of that name.
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"bbt.apk");

						fileOutputStream = new FileOutputStream(file);

						// 缓冲区
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// Copies in 1 KB chunks until read returns -1; the byte total is only
						// printed, not checked against the content length.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}

						System.out.println("count-------------------------:"
								+ count);

					}

					fileOutputStream.flush();

					if (fileOutputStream != null) {
						fileOutputStream.close();

					}
					is.close();
					// Signals success only after both streams are closed, so the installer reads a
					// complete file.
					down();
				} catch (ClientProtocolException e) {

					e.printStackTrace();
					downFailed();
				} catch (IOException e) {

					e.printStackTrace();
					downFailed();
				} finally {
					// Closes the streams again on every path, including after an exception was
					// caught above.
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
	}

	private void downFailed() {
		// Worker threads cannot touch views, so the spinner cancel and the toast are posted to the
		// main-thread handler.
		handlerrefresh.post(new Runnable() {
			public void run() {
				pBar.cancel();
				showToast(getResources().getString(R.string.lijigengxin_defeated),
						Toast.LENGTH_SHORT);
			}
		});
	}

	void down() {
		// Posted to the UI thread because update shows toasts and starts an activity.
		handlerrefresh.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	void update() {
		// Must name the same file downFile wrote; if the check fails the file is deleted so it
		// cannot be installed later.
		File apk = new File(Environment.getExternalStorageDirectory(),
				"bbt.apk");
		if (!isSignedAsThisApp(apk)) {
			apk.delete();
			showToast(getResources().getString(R.string.lijigengxin_defeated),
					Toast.LENGTH_SHORT);
			return;
		}
		// The package-archive MIME type sends the file to the system installer; NEW_TASK starts it
		// in its own task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 校验安装包的包名和签名与当前应用一致
	 */
	private boolean isSignedAsThisApp(File apk) {
		// getPackageArchiveInfo returns null for a file it cannot parse, which this check treats
		// as a rejection.
		PackageManager manager = getPackageManager();
		PackageInfo archive = manager.getPackageArchiveInfo(
				apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = manager.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures in order, element by element, so their count
			// and order must both match the installed app.
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 标记并显示昵称文本
	 */
	private void setNicknameNoFocus() {
		// Called at the start of every click, so the nickname label is visible after any
		// interaction.
		isNicknameNoFocus = true;
		nickname_text.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		// The score line is rebuilt on every resume from CacheManagerApp.USER_INTEGRAL.
		user_scroe_text.setText(getResources().getString(R.string.user_scroe)+ CacheManagerApp.USER_INTEGRAL);
		// Without a fresh crop, the saved avatar is reloaded with a corner radius of 50 (crop and
		// rollback use 90); after a crop the flag is reset so the next resume reloads as usual.
		if (!isNewPic) {
			String imgPath = CacheManagerApp.FILE_PATH
					+ CacheManagerApp.HEAD_IMAGE_NAME;
			Bitmap bt = null;
			Bitmap b1 = Utils.getImageFromSD(imgPath);
			if (b1 != null) {
				bt = Utils.getRoundedCornerBitmap(b1, 50);
				head.setImageBitmap(bt);
			}
		}
		else{
			isNewPic = false;
		}
		super.onResume();
	}
}
