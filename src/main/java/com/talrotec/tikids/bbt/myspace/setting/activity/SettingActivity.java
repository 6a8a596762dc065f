/*
 * Settings screen that shows the saved head image and the cached nickname, opens and closes the
 * nickname and password panels, and sends changes to the server. A new head image comes back
 * through onActivityResult: the camera (100) or gallery (400) result is cropped, and the crop
 * result (500) goes through modifyNickNameOrHeadImage into updateNickNameOrHeadImage. The nickname
 * or head image is written into the cached MyInfoBean before the request is sent. The response
 * handler then puts tempNickName or tempHeadImage back on failure. A password change is checked
 * locally and then sent with its own protocol.
 */
package com.talrotec.tikids.bbt.myspace.setting.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.myspace.setting.protocal.ModifyNickNameOrHeadImgProtocal;
import com.talrotec.tikids.bbt.myspace.setting.protocal.ModifyPsaawordProtocal;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.VideoUtils;
import com.talrotec.tikids.unicom.R;

import java.io.IOException;
import java.util.HashMap;

/**
 * 设置
 * 
 */
public class SettingActivity extends AbstractActivity {

	private Button title_btn;
	private TextView title;
	private TextView title_sub;

	private ImageView setting_icon;	//头像
	private ImageView setting_icon_btn;	//头像选择按钮
	
	private ImageView setting_nick_img;	//昵称修改的小图标
	private ImageView setting_pwd_img;	//密码修改的小图标
	private FrameLayout setting_icon_btn_bg; //头像选择按钮的背景
	private FrameLayout setting_nick_img_bg; //昵称修改的下拉背景
	private FrameLayout setting_pwd_img_bg;	//密码修改的下拉背景
	
	private EditText setting_nick_edit;	//显示昵称的输入框
	private EditText setting_pwd_current_edit;	//当前密码输入框
	private EditText setting_pwd_new_edit;	//新密码输入框
	private EditText setting_pwd_affirm_edit;	//确认密码输入框
	
	private Button setting_nick_save_btn; //昵称保存按钮
	private Button modify_pwd_affirm_btn; //修改密码保存按钮
	private Button cancel_btn; //取消按钮

	/**
	 * These two values pick which field of the cached bean is overwritten before the request and
	 * which one is restored after it.
	 */
	private int TYPE_NICKNAME = 0; //修改昵称
	private int TYPE_HEADIMAGE = 1; //修改头像
	private String tempHeadImage;	//防止修改失败时，赋值失败
	private String tempNickName; //防止修改失败时，赋值失败
	private boolean flag = false;
	/**
	 * Declared here, but neither this field nor flag is read anywhere in this class.
	 */
	private int times = 0;
	private MyInfoBean myInfoBean;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.setting);

		title = (TextView) findViewById(R.id.title_name);
		title.setText("我的空间");

		title_btn = (Button) findViewById(R.id.title_btn_right);
		title_btn.setVisibility(View.GONE);

		title_sub = (TextView) findViewById(R.id.title_sub_name);
		title_sub.setText("设置中心");

		setting_icon = (ImageView) findViewById(R.id.setting_icon); 
		
		setting_icon_btn = (ImageView) findViewById(R.id.setting_icon_btn); 

		setting_nick_img = (ImageView) findViewById(R.id.setting_nick_img); 

		setting_pwd_img = (ImageView) findViewById(R.id.setting_pwd_img);

		setting_icon_btn_bg = (FrameLayout) findViewById(R.id.setting_icon_btn_bg); 
		setting_nick_img_bg = (FrameLayout) findViewById(R.id.setting_nick_img_bg); 
		setting_pwd_img_bg = (FrameLayout) findViewById(R.id.setting_pwd_img_bg); 
		
		setting_nick_edit = (EditText) findViewById(R.id.setting_nick_edit); 
		setting_pwd_current_edit = (EditText) findViewById(R.id.setting_pwd_current_edit);
		setting_pwd_new_edit = (EditText) findViewById(R.id.setting_pwd_new_edit); 
		setting_pwd_affirm_edit = (EditText) findViewById(R.id.setting_pwd_affirm_edit); 
		
		setting_nick_save_btn = (Button) findViewById(R.id.setting_nick_save_btn); 
		modify_pwd_affirm_btn = (Button) findViewById(R.id.modify_pwd_affirm_btn);
		cancel_btn = (Button) findViewById(R.id.cancel_btn); 

		// This is the same file that a successful head image update writes, so the screen opens
		// with the last saved picture; if the file is missing, the layout's own image stays.
		String imgPath = CacheManagerApp.FILE_PATH + CacheManagerApp.HEAD_IMAGE_NAME;
		Bitmap bitmap = Utils.getImageFromSD(imgPath);
		if (bitmap != null) {
			setting_icon.setImageBitmap(bitmap);
		}

		// 显示昵称
		setting_nick_edit.setText(((MyInfoBean)CacheManager.getInstance().getUserBean()).nickname);
		
		// These values are first taken when the screen is built. The response handler writes them
		// back into the cached bean.
		tempHeadImage=((MyInfoBean)CacheManager.getInstance().getUserBean()).headimage;   //防止修改失败时，赋值失败
		tempNickName=((MyInfoBean)CacheManager.getInstance().getUserBean()).nickname;    //防止修改失败时，赋值失败
			
			// One listener serves all six registered views and finds the clicked one by comparing
			// references.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// view starts as null on every click and only gets a value in the two panel
					// branches. For the save and modify buttons it stays null, so their success
					// handlers do not hide any panel.
					View view = null;
					if (v == setting_nick_img_bg) {		//昵称面板点击
						if (view != null) {
							view.setVisibility(View.GONE);
							setting_nick_img.setImageResource(R.drawable.setting_icon_right);
						} 
						// Toggle: a GONE panel becomes VISIBLE with the down arrow; any other
						// state becomes GONE with the right arrow.
						view = findViewById(R.id.setting_nick_layout);
						int visibily = view.getVisibility();
						if (visibily == View.GONE) {
							view.setVisibility(View.VISIBLE);
							setting_nick_img.setImageResource(R.drawable.setting_icon_bottom);
						} else {
							view.setVisibility(View.GONE);
							setting_nick_img.setImageResource(R.drawable.setting_icon_right);
						}
					}

					if (v == setting_pwd_img_bg) {		//密码面板点击
						if (view != null) {
							view.setVisibility(View.GONE);
							setting_pwd_img.setImageResource(R.drawable.setting_icon_right);
						} 
						view = findViewById(R.id.setting_pwd_layout);
						int visibily = view.getVisibility();
						if (visibily == View.GONE) {
							view.setVisibility(View.VISIBLE);
							setting_pwd_img.setImageResource(R.drawable.setting_icon_bottom);
						} else {
							view.setVisibility(View.GONE);
							setting_pwd_img.setImageResource(R.drawable.setting_icon_right);
						}
					}

					if (v == setting_nick_save_btn) { 	//昵称面板保存按钮点击事件
						// The check trims the text, so a nickname of only spaces is rejected, but
						// the untrimmed text is what gets stored and sent.
						if (setting_nick_edit.getText().toString().trim().equals("")) {
							showAlert("昵称不能为空，请重新输入。");
						} else {
							modifyNickNameOrHeadImage(view, TYPE_NICKNAME, null,null);
						}
					}

					if (v == modify_pwd_affirm_btn) {	//密码面板修改按钮点击事件
						modifyPwdEvent(view);
					}

					// Cancel clears all three password fields before hiding the panel, so a
					// reopened panel starts empty.
					if (v == cancel_btn) {				//密码面板取消按钮事件
						setting_pwd_current_edit.setText("");
						setting_pwd_new_edit.setText("");
						setting_pwd_affirm_edit.setText("");
						findViewById(R.id.setting_pwd_layout).setVisibility(View.GONE);
					}

				}

			};

			setting_icon_btn_bg.setOnClickListener(listener);	//头像按钮点击事件
			setting_nick_img_bg.setOnClickListener(listener);
			setting_pwd_img_bg.setOnClickListener(listener);
			modify_pwd_affirm_btn.setOnClickListener(listener);
			cancel_btn.setOnClickListener(listener);
			setting_nick_save_btn.setOnClickListener(listener);

	}

	@Override
	public void refreshUI() {

	}

	@Override
	public void refreshUI(Object aData) {

	}

	@Override
	public void loadData(Intent intent) {

	}

	@Override
	public void fillData() {

	}

	/**
	 * 头像点击事件及调用手机相册
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes are 100 for the camera, 400 for the gallery and 500 for the crop
		// result. Only the gallery and crop branches read data, and both skip a null result.
		switch (requestCode) {   
		case 100:		//从头像下拉面板按钮进入系统相机
			// The camera branch crops the picture at VideoUtils.fileUri rather than anything taken
			// from data.
			VideoUtils.startPhotoZoom(this, VideoUtils.fileUri);   // 再做裁剪
			break;

		case 400:		//从头像下拉面板按钮进入手机相册
			if(data!=null){
				VideoUtils.startPhotoZoom(this, data.getData());
			}
			break;
		case 500:		//图片剪裁返回
			if(data!=null){
				Bitmap bitmap = VideoUtils.getPicToView(data);  // 截图后在头像ImageView显示
				setting_icon.setImageBitmap(bitmap);
				// The cropped bitmap is shown at once and its string form becomes the new
				// headimage. The bitmap is also passed on so it can be saved to disk if the server
				// accepts the change.
				modifyNickNameOrHeadImage(null, TYPE_HEADIMAGE, Utils.bitmapToString(bitmap), bitmap);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改昵称或者头像
	 * 
	 * @param view
	 */
	private void modifyNickNameOrHeadImage(final View view, int type, String headImage, final Bitmap bitmap) {
		String token = CacheManagerApp.LOGIN_TOKEN;
		
		// 缓存中没有用户数据时重新获取用户信息
		myInfoBean=(MyInfoBean) CacheManager.getInstance().getUserBean();
		// When no user bean is cached, no modification is sent; only the user info is fetched
		// again, and the user has to save once more.
		if(myInfoBean!=null){
			if (type == TYPE_NICKNAME) {
				// The cached bean is changed in place before the request, because the protocol
				// gets this same object under tempUserBean.
				myInfoBean.nickname = setting_nick_edit.getText().toString();
			} else if (type == TYPE_HEADIMAGE) {
				myInfoBean.headimage = headImage;
			}
					
			HashMap map = new HashMap();
			map.put("token", token);
			map.put("tempUserBean", myInfoBean);
			updateNickNameOrHeadImage(view, type, bitmap, map);
		}else{
			CacheManagerApp.getUserInfoAndSave(true, this, false, null, null, null, -1, false, false);
		}
	}

	/**
	 * 发送网络请求修改昵称或头像
	 * @param view
	 * @param type
	 * @param bitmap
	 * @param map
	 */
	private void updateNickNameOrHeadImage(final View view, final int type, final Bitmap bitmap, HashMap map) {
		ModifyNickNameOrHeadImgProtocal modifyNickNameProtocal = new ModifyNickNameOrHeadImgProtocal();
		NetTask netTask = new NetTask(modifyNickNameProtocal, map) {
			@Override
			protected void onResponse(NetTask aSender, Object aData) {
				// aData is expected to be an Integer return code, and only 1 counts as success.
				int rtnCode = (Integer) aData;
				myInfoBean=(MyInfoBean) CacheManager.getInstance().getUserBean();
				if (rtnCode == 1) {
					showAlert("修改成功！");
					if (view != null) {
						view.setVisibility(View.GONE);
					}

					if (type == TYPE_NICKNAME) {
						// After a successful nickname change, the new name becomes the value to
						// restore, so a later failure falls back to it and not to the name shown
						// at startup.
						tempNickName = myInfoBean.nickname;
					}

					if (type == TYPE_HEADIMAGE) {
						myInfoBean.headimage = tempHeadImage;  //防止修改失败时，赋值失败
						try {
							Utils.saveImageFile(SettingActivity.this, bitmap, CacheManagerApp.HEAD_IMAGE_NAME);   //修改成功后更新SD卡的图片
						} catch (IOException e) {
							// A failed write is only printed; the success alert has already been
							// shown and the cached bean stays as set.
							e.printStackTrace();
						}
					}
					
				} else {
					showAlert("修改失败！");
					// On failure, the field that was overwritten before the request gets back its
					// remembered value.
					if (type == TYPE_HEADIMAGE) {
						myInfoBean.headimage = tempHeadImage;		//防止修改失败时，赋值失败
					} else if(type == TYPE_NICKNAME){
						myInfoBean.nickname = tempNickName;			//防止修改失败时，赋值失败
					}
				}
			}

		};
		sendTask(netTask, true);
	}

	/**
	 * 修改密码
	 */
	private void modifyPwdEvent(final View view) {

		String oldPwd = setting_pwd_current_edit.getText().toString();
		String newPwd = setting_pwd_new_edit.getText().toString();
		String affirmPwd = setting_pwd_affirm_edit.getText().toString();
		// All three fields must be non-empty, checked without trimming, so inputs made only of
		// spaces pass this test.
		if (oldPwd.equals("") || newPwd.equals("") || affirmPwd.equals("")) {
			showAlert("输入框不允许为空");
		} else if (newPwd.equals(affirmPwd)) {
			HashMap map = new HashMap();
			String token = CacheManagerApp.LOGIN_TOKEN;
			map.put("token", token);
			map.put("password", setting_pwd_current_edit.getText().toString());
			map.put("newpassword", setting_pwd_new_edit.getText().toString());

			ModifyPsaawordProtocal modifyPsaawordProtocal = new ModifyPsaawordProtocal();
			NetTask netTask = new NetTask(modifyPsaawordProtocal, map) {
				@Override
				protected void onResponse(NetTask aSender, Object aData) {
					int rtnCode = (Integer) aData;
					if (rtnCode == 1) {
						showAlert("修改成功！");
						setting_pwd_current_edit.setText("");
						setting_pwd_new_edit.setText("");
						setting_pwd_affirm_edit.setText("");
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					} else if (rtnCode == 900001) {
						showAlert("修改失败！");
					} else if (rtnCode == 900002) {
						showAlert("账号或者密码错误！");
					} else if (rtnCode == 999999) {
						showAlert("修改失败！");
					}

				}
			};
			sendTask(netTask, true);

		} else {
			showAlert("新密码和确认密码不一致！");
			setting_pwd_affirm_edit.setText("");
		}
	}
}
