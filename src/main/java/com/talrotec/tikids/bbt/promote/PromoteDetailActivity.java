/*
 * Shows one promotion item passed in the intent extra "subBean": its title, date, author and HTML
 * body in a WebView, plus an optional cover image and an optional link bar that opens
 * WebviewActivity. ensureUI builds the whole screen and wires the share button. It registers the
 * WeChat API and adds two custom WeChat platforms to mConfig, which share1 hands to the Umeng
 * controller each time the share panel opens. fillImage loads the cover asynchronously into a
 * soft-reference cache that share1 reads again for the share picture, so sharing before that load
 * finishes sends no picture. The three share fields are filled on each share tap and read by both
 * share1 and sendByWX.
 */
package com.talrotec.tikids.bbt.promote;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.SocialDemoConfig;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.activityutils.WebviewActivity;
import com.talrotec.tikids.bbt.navigation.IRefresh;
import com.talrotec.tikids.bbt.navigation.IRefreshCallBack;
import com.talrotec.tikids.bbt.promote.bean.PromoteBean;
import com.talrotec.tikids.bbt.utils.BaiduStatisticsUtile;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMRichMedia;
import com.umeng.socialize.media.UMediaObject;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PromoteDetailActivity extends AppAbstractActivity implements
		AbsListView.OnScrollListener, IRefresh {
	/**
	 * Set from the intent in ensureUI; every later step reads it without a null check, so the
	 * starting intent must carry a PromoteBean under "subBean".
	 */
	public PromoteBean currentBean;

	// 内容
	WebView tv_formote_detail_content;
	
	LinearLayout ll_promote_bottom;

	// 标题
	TextView tv_formote_detail_title;

	// 作者
	TextView tv_formote_detail_writer;

	// 时间
	TextView tv_formote_detail_creatDate;

	ImageView iv_formote_detail_icon;
	TextView title_name;

	/**
	 * Never assigned or read in the code shown here.
	 */
	Runnable runnable;

	/**
	 * Copied from currentBean on each share tap; both share1 and the WeChat send path read them,
	 * so they hold the values of the latest tap.
	 */
	private String shareRemarkStr;
	private String shareTitleStr;
	/**
	 * Starts empty, so share1 and sendByWX fall back to the default site URL until a tap copies
	 * htmlUrl in; a null htmlUrl takes the same fallback.
	 */
	private String shareUrlStr="";
	
	/**
	 * Created when the activity object is built, before ensureUI runs; share1 applies mConfig to
	 * it and opens the share panel from it.
	 */
	final UMSocialService controller = UMServiceFactory.getUMSocialService(
			"友盟测试", RequestType.SOCIAL);
	/**
	 * Gets two WeChat custom platforms in addCustomWX, which ensureUI calls before any share tap
	 * can happen.
	 */
	SocializeConfig mConfig = SocialDemoConfig.getSocialConfig(this);
	private IWXAPI api;

	@Override
	public void ensureUI(Bundle arg0) {

		setContentView(R.layout.promote_detail);
		setTitle(getResources().getString(R.string.fromote_detail2));
		Button title_btn_right = (Button) findViewById(R.id.title_btn_right);
		title_btn_right.setVisibility(View.VISIBLE);
		title_btn_right.setBackgroundResource(R.drawable.share_icon);
		// Read before any view is bound, because the text views filled below depend on it.
		currentBean = (PromoteBean) getIntent().getSerializableExtra("subBean");

		tv_formote_detail_content = (WebView) findViewById(R.id.tv_formote_detail_content);
		tv_formote_detail_content.setBackgroundColor(Color.parseColor("#000000"));
		ll_promote_bottom = (LinearLayout) findViewById(R.id.ll_promote_bottom);
		tv_formote_detail_title = (TextView) findViewById(R.id.tv_formote_detail_title);

		tv_formote_detail_writer = (TextView) findViewById(R.id.tv_formote_detail_writer);

		tv_formote_detail_creatDate = (TextView) findViewById(R.id.tv_formote_detail_creatDate);

		iv_formote_detail_icon = (ImageView) findViewById(R.id.iv_formote_detail_icon);

		tv_formote_detail_title.setText(currentBean.title);
		// Keeps the first 10 characters of sendDate. A shorter string makes substring throw and
		// stops the screen from being built.
		tv_formote_detail_creatDate.setText(currentBean.sendDate
				.substring(0, 10));
		tv_formote_detail_writer.setText(currentBean.createName);
		// Hidden by default; it is shown again further down only when the bean has a cover image
		// URL.
		iv_formote_detail_icon.setVisibility(View.GONE);
		tv_formote_detail_content.requestFocusFromTouch();
		final WebSettings webSettings = tv_formote_detail_content.getSettings();
		webSettings.setJavaScriptEnabled(true);

		/* 设置插件支持 */
		webSettings.setPluginsEnabled(true);

		/* 不使用宽视口 */
		webSettings.setUseWideViewPort(false);

		/* 设置可缩放 */
		webSettings.setSupportZoom(true);

		/* 该方法关闭掉PC端的view的渲染。 */
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		/* 支持多窗口 */
		webSettings.supportMultipleWindows();

		/* 不允许文件操作 */
		webSettings.setAllowFileAccess(false);

		/* 需要最先获得焦点 */
		webSettings.setNeedInitialFocus(true);

		/* 显示缩放按钮 */
		webSettings.setBuiltInZoomControls(true);

		/* 允许用脚本自动弹出窗口 */
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		/* 禁止文件存取 */
		webSettings.setAllowFileAccess(false);

		/* 显示缩放按钮 */
		webSettings.setBuiltInZoomControls(true);

		/* 允许网页自动加载图片 */
		webSettings.setLoadsImagesAutomatically(true);

		// 设置 WebView 的背景色为透明色
		tv_formote_detail_content.setBackgroundColor(0);
		tv_formote_detail_content.getSettings().setDefaultTextEncodingName(
				"utf-8");// 设置网页编码
		tv_formote_detail_content.getSettings().setAllowFileAccess(false);// 设置网页不允许打开文件
		tv_formote_detail_content.setVerticalScrollBarEnabled(false);
		tv_formote_detail_content.setHorizontalScrollBarEnabled(false);

		// The HTML comes straight from the bean, and the base URL is null, so relative links in
		// the content have no base to resolve against.
		tv_formote_detail_content.loadDataWithBaseURL(null, currentBean.content,
				"text/html", "UTF-8", null);
		
		// The link bar becomes visible and clickable only when linkUrl is not blank; otherwise it
		// keeps whatever visibility the layout gives it.
		if(StringUtils.isNotBlank(currentBean.linkUrl)){
			ll_promote_bottom.setVisibility(View.VISIBLE);
			ll_promote_bottom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The URL is built at tap time, so each tap gets a fresh time value. The
					// cached user bean must be present and be a MyInfoBean, or the cast or the
					// getUUID call fails.
					Intent intent = new Intent(PromoteDetailActivity.this,
							WebviewActivity.class);
					// The user id and current time are appended after "?", or after "&" when
					// linkUrl already has a query of its own.
					intent.putExtra("url",currentBean.linkUrl+(currentBean.linkUrl.contains("?")?"&":"?")+"userid="+
							((MyInfoBean)CacheManager.getInstance().getUserBean()).getUUID()+
							"&time="+System.currentTimeMillis());
					startActivity(intent);
				}
			});
		}
		// The icon is shown and sized before fillImage starts loading, so the placeholder drawable
		// appears in the 16:9 frame first.
		if (StringUtils.isNotBlank(currentBean.coverImgUrl)) {
			iv_formote_detail_icon.setVisibility(View.VISIBLE);

			fillImage();
		}
		title_btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When the "istest" flag in the "3iKids" preferences is true, a notice is shown
				// and nothing is shared or counted.
				if (getSharedPreferences("3iKids", MODE_PRIVATE)
						.getBoolean("istest", false)) {
					showToast(
							PromoteDetailActivity.this.getResources()
									.getString(R.string.test_tishi),
							Toast.LENGTH_SHORT);
					return;
				}
				BaiduStatisticsUtile
						.parentChildShareStatistics(PromoteDetailActivity.this);
				// The fields are filled before share1 because share1 builds every platform's
				// content from them.
				shareRemarkStr = currentBean.remark;
				shareTitleStr = currentBean.title;
				shareUrlStr = currentBean.htmlUrl;
				share1();

			}
		});
		// This order matters: the WeChat click listeners added by addCustomWX call api, which
		// regToWx creates.
		regToWx();
		addCustomWX();
	}
	/**
	 * Maps the full cover URL (FTP_FILE_URL plus coverImgUrl) to a soft reference, so the bitmap
	 * can be reclaimed under memory pressure. share1 builds the same key to reuse the image.
	 */
	private  Map<String,SoftReference<Bitmap>> cacheImages=new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Returns the cached bitmap when the soft reference still holds one and shows it at once.
	 * Otherwise it returns null and starts a load whose callback shows the bitmap and stores it in
	 * cacheImages.
	 */
	private Bitmap fillImage() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_formote_detail_icon
				.getLayoutParams();
		lp.weight = TIKidsApp.screenWidth;
		// Height is width times 9/16. For a 1080 screen width that is 9720 / 16 = 607 after
		// integer division.
		lp.height = TIKidsApp.screenWidth * 9 / 16;
		iv_formote_detail_icon.setLayoutParams(lp);
		iv_formote_detail_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_formote_detail_icon
				.setImageResource(R.drawable.splendid_moment_pic_default);
		Bitmap bitmap;
		String key = CacheManagerApp.FTP_FILE_URL + currentBean.coverImgUrl;
		iv_formote_detail_icon.setTag(key);
		// A missing entry and a cleared soft reference both leave bitmap null, and both cases lead
		// to a new load.
		SoftReference<Bitmap> sf = cacheImages.get(key);
		if (sf == null) {
			bitmap = null;
		} else {
			bitmap = sf.get();
		}

		if (bitmap == null) {
			final AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(
					key, new IImageCallBack() {

						@Override
						public void imageLoaded(String key, Bitmap bitmap) {
							// Runs in the task's callback; the key it caches under is the one
							// passed to the task constructor above.
							iv_formote_detail_icon.setImageBitmap(bitmap);
							SoftReference<Bitmap> sf = new SoftReference<Bitmap>(
									bitmap);
							cacheImages.put(key, sf);
						}
					});
			asynGetImg.setMaxNumOfPixels(307200);
			asynGetImg.execute(currentBean.coverImgUrl);
		} else {

			iv_formote_detail_icon.setImageBitmap(bitmap);

		}

		return bitmap;

	}

	/**
	 * This and the following overrides are empty because the whole screen is built in ensureUI.
	 */
	@Override
	public void fillData() {

	}

	@Override
	public void loadData(Intent arg0) {

	}

	@Override
	public void refreshUI() {

	}

	@Override
	public void refreshUI(Object arg0) {

	}

	@Override
	public void refreshData(IRefreshCallBack arg0) {

	}

	/**
	 * Hands out the shared writable database held by CacheManager rather than opening one of its
	 * own.
	 */
	public SQLiteDatabase getUserDb() {
		return CacheManager.getInstance().getWritableDatabase();
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	// 通过反射调用 WebView 的无参方法
	private void callHiddenWebViewMethod(String name) {
		if (tv_formote_detail_content != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(tv_formote_detail_content);
			} catch (NoSuchMethodException e) {
				Log.i("No such method: " + name, e.toString());
			} catch (IllegalAccessException e) {
				Log.i("Illegal Access: " + name, e.toString());
			} catch (InvocationTargetException e) {
				Log.d("Invocation Target Exception: " + name, e.toString());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// The WebView's children are removed before destroy is called on it, which releases its
		// resources when the screen closes.
		super.onDestroy();
		tv_formote_detail_content.removeAllViews();
		tv_formote_detail_content.destroy();

	}
	
	/**
	 * Opens the Umeng share panel, giving each platform content built from the three share fields
	 * and the cached cover bitmap. The two WeChat entries come from mConfig and send through
	 * sendByWX.
	 */
	private void share1() {
	
		// The entity is initialized only once per controller; the listener callbacks are empty, so
		// the panel opens without waiting for that step to finish.
		if (!controller.getEntity().mInitialized) {
			controller.initEntity(PromoteDetailActivity.this,
					new SocializeListeners.SocializeClientListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(int arg0, SocializeEntity arg1) {
						}
					});
		}
		String url ;
		// An empty or null share URL falls back to the default site, the same rule sendByWX uses.
		if(shareUrlStr!=null&&!shareUrlStr.equals("")){
			url = shareUrlStr;
		}else {
			url = "http://www.kidsapp.example/";
		}
		// Applying mConfig here brings along the WeChat platforms and the disabled mail, SMS and
		// location options set in addCustomWX. Douban is then removed from that same config.
		controller.setConfig(mConfig);
		controller.getConfig().removePlatform(SHARE_MEDIA.DOUBAN);
		// The cached cover is used only if the soft reference still holds one. Otherwise the
		// share carries no picture. The header is left as it is.
		SoftReference<Bitmap> coverRef = cacheImages.get(CacheManagerApp.FTP_FILE_URL + currentBean.coverImgUrl);
		Bitmap coverBmp = coverRef == null ? null : coverRef.get();
		UMImage uMImage = new UMImage(PromoteDetailActivity.this,coverBmp);
		uMImage.setTitle(shareTitleStr);
		uMImage.setTargetUrl(url);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareRemarkStr);
		qzone.setTargetUrl(url);
		qzone.setTitle(shareTitleStr);
		qzone.setShareImage(uMImage);
		qzone.setAppWebSite(url);
		controller.setShareMedia(qzone);

		SinaShareContent sina = new SinaShareContent();
		// Sina and Tencent Weibo receive the URL joined onto the text itself, while QZone gets it
		// as target URL and site, and Renren only as site.
		sina.setShareContent(shareRemarkStr + url);
		sina.setShareImage(uMImage);
		sina.setAppWebSite(url);
		controller.setShareMedia(sina);

		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setShareContent(shareRemarkStr + url);
		tencent.setShareImage(uMImage);
		tencent.setAppWebSite(url);
		controller.setShareMedia(tencent);

		RenrenShareContent renren = new RenrenShareContent();
		renren.setShareContent(shareRemarkStr);
		renren.setShareImage(uMImage);
		renren.setAppWebSite(url);
		controller.setShareMedia(renren);

		try {
			// Any exception thrown while opening the panel is printed and swallowed, so a failed
			// share leaves the screen as it was.
			controller.openShare(PromoteDetailActivity.this, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	

	}


	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

		// 将应用的appId注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * Both custom platforms follow the same checks: WeChat must be installed and must support the
	 * API, or a toast is shown. They differ only in the media key, the scene flag, the analytics
	 * service name and the platform tag they report.
	 */
	private void addCustomWX() {
		CustomPlatform mWXPlatform = new CustomPlatform("微信",
				R.drawable.weixin_icon);
		mWXPlatform.mClickListener = new SocializeListeners.OnCustomPlatformClickListener() {

			@Override
			public void onClick(CustomPlatform platform,
					SocializeEntity setting, SocializeListeners.SnsPostListener postListener) {
				if (!api.isWXAppInstalled()) {
					Toast.makeText(PromoteDetailActivity.this, "你还没有安装微信",
							Toast.LENGTH_SHORT).show();
				} else if (!api.isWXAppSupportAPI()) {
					Toast.makeText(PromoteDetailActivity.this,
							"安装版本不支持当前API", Toast.LENGTH_SHORT).show();
				} else {
					// Statistics are posted only when sendReq reports that the request was handed
					// to WeChat.
					boolean sendReq = sendByWX(api, shareRemarkStr, setting
							.getMedia(SHARE_MEDIA.WEIXIN), false);
					
					if (sendReq) {

						UMSocialService anaService = UMServiceFactory
								.getUMSocialService("winxin",
										RequestType.ANALYTICS);
						UMShareMsg shareMsg = new UMShareMsg();
						shareMsg.mText = setting.getShareContent();
						shareMsg.setMediaData(UMRichMedia
								.toUMRichMedia(setting
										.getMedia(SHARE_MEDIA.WEIXIN)));
						anaService.postShareByCustomPlatform(
								PromoteDetailActivity.this, null, "wxsession",
								shareMsg, null);
					}

				}
			}
		};

		CustomPlatform mWXCircle = new CustomPlatform("朋友圈",
				R.drawable.wxcircel);
		mWXCircle.mClickListener = new SocializeListeners.OnCustomPlatformClickListener() {

			@Override
			public void onClick(CustomPlatform arg0, SocializeEntity setting,
					SocializeListeners.SnsPostListener arg2) {

				if (!api.isWXAppInstalled()) {
					Toast.makeText(PromoteDetailActivity.this, "你还没有安装微信",
							Toast.LENGTH_SHORT).show();
				} else if (!api.isWXAppSupportAPI()) {
					Toast.makeText(PromoteDetailActivity.this,
							"你安装的微信版本不支持当前API", Toast.LENGTH_SHORT).show();
				} else {
					boolean sendReq = sendByWX(api, shareRemarkStr, setting
							.getMedia(SHARE_MEDIA.WEIXIN_CIRCLE), true);
					if (sendReq) {
						UMSocialService anaService = UMServiceFactory
								.getUMSocialService("weixin",
										RequestType.ANALYTICS);
						UMShareMsg shareMsg = new UMShareMsg();
						shareMsg.setMediaData(UMRichMedia
								.toUMRichMedia(setting
										.getMedia(SHARE_MEDIA.WEIXIN_CIRCLE)));
						shareMsg.mText = setting.getShareContent();
						// 调用自定义平台分享statistics接口
						anaService.postShareByCustomPlatform(
								PromoteDetailActivity.this, null,
								"wxtimeline", shareMsg, null);
					}

				}

			}
		};
		mConfig.addCustomPlatform(mWXPlatform);
		mConfig.addCustomPlatform(mWXCircle);
		mConfig.setShareMail(false);
		mConfig.setShareSms(false);
		mConfig.setDefaultShareLocation(false);
		
	}

	/**
	 * Sends a webpage message with the share URL, title and remark. When the platform media is an
	 * image with bytes, the message body becomes that image instead, with a 150 by 150 thumbnail.
	 */
	private boolean sendByWX(IWXAPI api, String shareRemarkStr,
			UMediaObject setting, boolean isCircle) {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// 填充成员变量
		if(shareUrlStr!=null&&!shareUrlStr.equals("")){
			webpage.webpageUrl= shareUrlStr;
		}else {
			webpage.webpageUrl= "http://www.kidsapp.example/";
		}		
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = shareTitleStr;
		msg.description = shareRemarkStr;
		// 如果有自定义图片，则添加进去
		if(setting != null && setting.getMediaType() == UMediaObject.MediaType.IMAGE){
			byte[] b = setting.toByte();
			if(b != null){
				// The full bitmap is decoded from the media bytes; it is recycled only after both
				// the image object and the scaled thumbnail have been made from it.
				Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
				WXImageObject imgObj = new WXImageObject(bmp);
				msg.mediaObject = imgObj;
				
			    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			    bmp.recycle();
			    
			    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图
			}
		}
		
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "img" followed by the current milliseconds, e.g. "img12345" at
		// millis 12345, for both the webpage and the image message.
		req.transaction = buildTransaction("img");
		req.message = msg;
		// 1: 朋友圈, 0: 会话
		req.scene = isCircle ? 1 : 0;
		// 调用api接口发送数据到微信
		boolean sendReq = api.sendReq(req);
		if(sendReq){
			// The success counter is updated here, so each path that calls sendByWX counts a
			// success at most once per send.
			BaiduStatisticsUtile.parentChildShareSuccessStatistics(this);
		}
			
		
		return sendReq;
	}

	/**
	 * Both sides of the WeChat thumbnail, in pixels.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * Prefixes the current milliseconds with the type, or returns the milliseconds alone for a
	 * null type.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
