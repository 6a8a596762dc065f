package com.talrotec.tikids.bbt.myBaby.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.sdk.mobile.upload.VideoInfo;
import com.framework.network.NetTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.framework.utils.ImageUtil;
import com.framework.utils.StringUtils;
import com.framework.utils.filemanager.FileInfo;
import com.framework.utils.filemanager.FileManager;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.cc.model.CcStatus;
import com.talrotec.tikids.bbt.cc.model.UploadInfo;
import com.talrotec.tikids.bbt.cc.service.UploadService;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MediaFileBean;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MomentsBean;
import com.talrotec.tikids.bbt.myBaby.camera.protocal.MomentsProtocol;
import com.talrotec.tikids.bbt.myBaby.camera.upload.UploadManager;
import com.talrotec.tikids.bbt.myBaby.camera.upload.UploadTask;
import com.talrotec.tikids.bbt.myBaby.camera.view.AppUtils;
import com.talrotec.tikids.bbt.navigation.MainNavigationActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.ImageDownLoadAsyncTask;
import com.talrotec.tikids.unicom.R;

import ftp.ConstantUtils;
import ftp.IUploadRecordBean;
import ftp.IUploadTaskBean;
import ftp.ThreadPool;
import ftp.bean.UploadRecordBean;
import ftp.upload.AbstractUploadManager;
import ftp.upload.UploadObserver;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发布动态到服务器
 */
public class SendMomentActivity extends AppAbstractActivity implements UploadObserver{
	/** 动态内容的分隔符 **/
	public static final String CHAR = "\u0001";
	private GridView gridView;
	private Button title_img_left;
	private Button title_img_right;
	BaseAdapter gridViewAdapter;
	int currentMediaType = 0;
	HashMap<String, SoftReference<Bitmap>> bitmapMap =(HashMap<String, SoftReference<Bitmap>>) ConstantUtils.getInstance().popObject("BitmapSoftReference");
    private List<FileInfo> mediaList = new ArrayList<FileInfo>();
    public static List<MediaFileBean> media_selected_list;
	EditText editCntent;
	private Intent service;

	// 视屏上传
	private UploadReceiver uploadReceiver;
	private UploadService.UploadBinder binder;
	public String currentUploadId;
	TextView zhuxiao;
	Button quxiao, queding1;
	ProgressBar pb_history_pb;
	AlertDialog dlg1;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (UploadService.UploadBinder) service;
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.send_media_file);

		gridView = (GridView) findViewById(R.id.gridView);
		setTitle(getString(R.string.title_preview));
		title_img_right = (Button) findViewById(R.id.title_btn_right);
		title_img_right.setBackgroundColor(0x00000000);
		title_img_right.setText(getString(R.string.send));

		title_img_left = (Button) findViewById(R.id.title_btn_left);

		service = new Intent(this, UploadService.class);

		editCntent = (EditText) findViewById(R.id.editCntent);
		// 界面从选择界面跳转过来
		media_selected_list = (List<MediaFileBean>) ConstantUtils.getInstance().popObject("media_selected_list");
		if (media_selected_list == null) {
			media_selected_list = new ArrayList<MediaFileBean>();
		}
		for (int i = 0; i < SelectMediaFileActivity.media_selected_list.size(); i++) {
			MediaFileBean mediaFileBean = SelectMediaFileActivity.media_selected_list.get(i);
			FileInfo fileInfo = FileManager.getFileInfo(mediaFileBean.filePath);
			currentMediaType = fileInfo.type();
			mediaList.add(fileInfo);
		}
		gridViewAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return media_selected_list.size();
			}

			@Override
			public Object getItem(int position) {
				return media_selected_list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			class HolderView {
				ImageView image;
				ImageDownLoadAsyncTask task;
			}

			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				int columWidth = SelectMediaFileActivity.cloumWidth;
				HolderView holderView;
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_media_file_item, null);
					holderView = new HolderView();
					holderView.image = (ImageView) convertView.findViewById(R.id.image);
					convertView.setTag(holderView);
				} else {
					holderView = (HolderView) convertView.getTag();
				}
				if (holderView.task != null) {
					holderView.task.cancel(false);
				}
				final MediaFileBean mediaFileBean = media_selected_list.get(position);
				if (!mediaFileBean.filePath.equals("null")) {
					SoftReference<Bitmap> softReference = bitmapMap.get(mediaFileBean.filePath);
					Bitmap bitmap = null;
					if (softReference != null) {
						bitmap = softReference.get();
					}
					
					// 6 为照片，其余按视频取缩略图
					if (mediaFileBean.fileType == 6) {
						if (bitmap != null) {
							holderView.image.setImageBitmap(bitmap);
						} else {
							String tag = mediaFileBean.filePath + " " +position;
							holderView.image.setTag(tag);
							ImageDownLoadAsyncTask asyncTask = new ImageDownLoadAsyncTask(SendMomentActivity.this, mediaFileBean.filePath, tag, 6, holderView.image, columWidth, new IImageCallBack() {
								@Override
								public void imageLoaded(String tag, Bitmap imageBitmap) {
									if (imageBitmap != null) {
										SoftReference<Bitmap> image_sf = new SoftReference<Bitmap>(imageBitmap);
										bitmapMap.put(mediaFileBean.filePath, image_sf);
										ImageView imageViewByTag = (ImageView) parent.findViewWithTag(tag);
										if (imageViewByTag != null) {
											imageViewByTag.setImageBitmap(imageBitmap);
										}
									}
								}
							});
							asyncTask.execute();
							holderView.task = asyncTask;
						}
					} else {
						if (bitmap != null) {
							holderView.image.setImageBitmap(bitmap);
						} else {
							bitmap = ThumbnailUtils.createVideoThumbnail(mediaFileBean.filePath, 1);
							holderView.image.setImageBitmap(bitmap);
							if(bitmap !=null){
							   SoftReference<Bitmap> image_sf = new SoftReference<Bitmap>(bitmap);
							   bitmapMap.put(mediaFileBean.filePath, image_sf);
							}
						}
					}

				}
				return convertView;
			}

		};

		gridView.setAdapter(gridViewAdapter);

		title_img_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendMomentActivity.this.finish();
			}
		});
		title_img_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg1 == null) {
					if (getSharedPreferences("3iKids", 0).getBoolean("istest", false)) {
						dlg1 = new AlertDialog.Builder(SendMomentActivity.this).create();
						dlg1.setCanceledOnTouchOutside(false);
						dlg1.setCancelable(false);
						dlg1.show();
						Window window1 = dlg1.getWindow();
						View contentView1 = View.inflate(SendMomentActivity.this, R.layout.sending_custom_dialog, null);
						window1.setContentView(contentView1);
						zhuxiao = (TextView) contentView1.findViewById(R.id.tv_alertdialog_text);
						zhuxiao.setText(getString(R.string.test_tishi));
						quxiao = (Button) contentView1.findViewById(R.id.btn_cancel);
						quxiao.setVisibility(View.GONE);
						pb_history_pb = (ProgressBar) contentView1.findViewById(R.id.pb_history_pb);
						pb_history_pb.setVisibility(View.GONE);
						queding1 = (Button) contentView1.findViewById(R.id.btn_ok);
						queding1.setText(getString(R.string.txt_demo_ok));
						queding1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent startIntent = new Intent(SendMomentActivity.this, MainNavigationActivity.class);
								startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								startActivity(startIntent);
								dlg1.dismiss();
								dlg1 = null;
							}
						});
					} else {
						sendMoment();
					}
				}
			}
		});

		bindService(service, serviceConnection, BIND_AUTO_CREATE);
		uploadReceiver = new UploadReceiver();
	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	MomentsBean gloableBean;

	public void sendUploadMessage(MomentsBean paramBean) {
		String title = paramBean.content;
		String tags = "教育，幼儿";
		String description = paramBean.content;
		VideoInfo videoPara = new VideoInfo();
		videoPara.setTitle(title);
		videoPara.setTags(tags);
		videoPara.setDescription(description);

		for (int i = 0; i < paramBean.getRealUploadRecordBeans().size(); i++) {
			videoPara.setFilePath(((IUploadRecordBean) paramBean.getRealUploadRecordBeans().get(i)).getUploadRecordBean().qLocalPath);
			sendBroadcast(new Intent("video.upload"));
			if (binder.isStop()) {
				String uploadId = "U_" + System.currentTimeMillis();
				Intent startService = new Intent(getApplicationContext(), UploadService.class);
				startService.putExtra("title", videoPara.getTitle());
				startService.putExtra("tag", videoPara.getTags());
				startService.putExtra("desc", videoPara.getDescription());
				startService.putExtra("filePath", videoPara.getFilePath());
				startService.putExtra("uploadId", uploadId);
				startService(startService);
			}
		}
	}

	public void sendVideoInfoToServer(String videoId) {
		if(gloableBean!=null){
			gloableBean.videoId = videoId;
			CcStatus status = new CcStatus();
			status._id = videoId;
			status.videoId = videoId;
			status.saveToDB(CacheManager.getInstance().getWritableDatabase());
			
			if (gloableBean.type == 1) {
				if (gloableBean.isSended == 0) {
					// 首先发送发表新动态的信息
					NetTask task = new NetTask(new MomentsProtocol(), gloableBean) {
						@Override
						protected void onResponse(NetTask task, Object result) {
							if (gloableBean.getUploadRecordBeans() != null && gloableBean.getUploadRecordBeans().size() > 0) {
								// 然后再上传视屏到服务器
								ThreadPool.getInstance().execute(new UploadTask(gloableBean, mHandler));
								// 发送信息保存
								gloableBean.isSended = 1;
								gloableBean.saveToDB();
							} else {
								gloableBean.deleteById(CacheManager.getInstance().getWritableDatabase(), gloableBean._id);
							}
							Toast.makeText(SendMomentActivity.this.getApplicationContext(), "成功了", 0).show();
						};
					};
					sendTask(task, false);
				} else {
					// 再次上传视屏
					if (gloableBean.getUploadRecordBeans() != null && gloableBean.getUploadRecordBeans().size() > 0) {
						ThreadPool.getInstance().execute(new UploadTask(gloableBean, mHandler));
					}else{
						gloableBean.deleteById(CacheManager.getInstance().getWritableDatabase(), gloableBean._id);
					}
				}
			}
		}
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (dlg1 != null && dlg1.isShowing()) {
					pb_history_pb.setVisibility(View.GONE);
					queding1.setVisibility(View.VISIBLE);
					quxiao.setVisibility(View.GONE);
					zhuxiao.setText("发送成功");
					queding1.setText("关闭");
					queding1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent startIntent = new Intent(SendMomentActivity.this, MainNavigationActivity.class);
							startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(startIntent);
							dlg1.dismiss();
							dlg1 = null;
						}
					});
				}
				break;
			case 1:
				if (dlg1 != null && dlg1.isShowing()) {
					pb_history_pb.setVisibility(View.GONE);
					queding1.setVisibility(View.VISIBLE);
					zhuxiao.setText("发送失败");
					queding1.setText("重发");
					queding1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg1.dismiss();
							dlg1 = null;
							sendMoment();
						}
					});
					quxiao.setText("取消");
					quxiao.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg1.dismiss();
							dlg1 = null;
						}
					});
				}
				break;

			default:
				break;
			}
			UploadManager.getInstance().deregisterUploadObserver(SendMomentActivity.this);
		}
	};

	private void startUploadService(UploadInfo uploadInfo) {
		Intent startIntent = new Intent(this, UploadService.class);
		VideoInfo info = uploadInfo.getVideoInfo();
		startIntent.putExtra("title", info.getTitle());
		startIntent.putExtra("tag", info.getTags());
		startIntent.putExtra("desc", info.getDescription());
		startIntent.putExtra("filePath", info.getFilePath());
		startIntent.putExtra("uploadId", uploadInfo.getUploadId());
		startService(startIntent);
	}

	private MomentsBean getData() {
		MomentsBean bean = new MomentsBean();
		
		bean.sendUserId = CacheManager.getInstance().getUserBean().getUserId();// 用户id
		bean.studentIds = CacheManagerApp.STUDENT_ID;		// 学生id，多个id“|”分开
		String biaoqian = "&";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String shootDate = sdf.format(new Date());
		bean.shootTime = shootDate+" "+AppUtils.getCurrentHHmmss();  // 拍摄时间，格式yyyy-MM-dd HH:mm:ss
		bean.shootPlace =biaoqian; // 标签
		bean.classId = "";// 班级id或者其他id
		
		if(currentMediaType == 4){
			bean.type = 1; // 视频1照片0
		}else if(currentMediaType == 6){
			bean.type = 0; // 视频1照片0
		}
		
		int fileCount =  media_selected_list.size();
		bean.count = fileCount;// 上传的动态的数量
		
		int fileSize = 0;
		List<UploadRecordBean> uploadFileList = new ArrayList<UploadRecordBean>();
		bean.setUploadFiles(uploadFileList);
		for (int i = 0; i < fileCount; i++) {
			UploadRecordBean fBean = new UploadRecordBean();
			FileInfo mfBean = mediaList.get(i);
			if(!mfBean.name().equals("")){
				long oldFileSize = mfBean.getOldFileSize();
				fileSize+=oldFileSize;
				fBean.initFromFileInfo(mfBean, "moment/",shootDate);//照片的地址
				fBean.qType = currentMediaType;		
				uploadFileList.add(fBean);
				
				bean.uploadRealFiles.add(fBean);
				//照片进行压缩处理并保存压缩好的文件
				if(currentMediaType == 6){
					String photoName = fBean.qLocalName;
					Bitmap bitmap = ImageUtil.getBitmapByPath(mfBean.path(), -1, 307200);
					String filePath = ImageUtil.savePhotoSDCard(false, "", bitmap, photoName);
					FileInfo fileInfo = new FileInfo(filePath);
					
					UploadRecordBean fBean2 = new UploadRecordBean();
					fBean2.isThumbnail = 1;
					fBean2.initFromFileInfo(fileInfo, "moment/",shootDate);//照片的地址
					fBean2.qType = currentMediaType;		
					uploadFileList.add(fBean2);
					//拼接把后缀拼接到原始的文件名上
					fBean.initFromFileInfo(mfBean, "moment/",fBean2.qRemoteOnlyName,shootDate);
				}
			}
		}
		
		bean.size = fileSize;//	文件大小
		
		return bean;
	}

	private void sendMoment() {
		if (media_selected_list.size() == 0) {
		} else {
			MomentsBean bean = getData();
			if (StringUtils.isNotBlank(AppUtils.getStringByEditText(editCntent))) {
				bean.content = CHAR + "0" + CHAR + AppUtils.getStringByEditText(editCntent) + CHAR;
			}
			String voiceFilePath = "";
			String duration = "";
			
			bean.voiceFilePath = voiceFilePath;
			bean.duration = duration;
			
			dlg1 = new AlertDialog.Builder(SendMomentActivity.this).create();
			dlg1.setCanceledOnTouchOutside(false);
			dlg1.setCancelable(false);
			dlg1.show();
			Window window1 = dlg1.getWindow();
			View contentView1 = View.inflate(SendMomentActivity.this, R.layout.sending_custom_dialog, null);
			window1.setContentView(contentView1);
			zhuxiao = (TextView) contentView1.findViewById(R.id.tv_alertdialog_text);
			zhuxiao.setText(getString(R.string.alert_title_sending));
			quxiao = (Button) contentView1.findViewById(R.id.btn_cancel);
			pb_history_pb = (ProgressBar) contentView1.findViewById(R.id.pb_history_pb);

			quxiao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (quxiao.getText().equals("取消")) {
						List<IUploadTaskBean> loadingList = UploadManager.getInstance().getMomentProvider().getQueuedUploads();
						UploadManager.getInstance().getMomentProvider().removeUpload(loadingList);
						for (IUploadTaskBean iUploadTaskBean : loadingList) {
							iUploadTaskBean.cancel();
							iUploadTaskBean.deleteById();
						}
					}
					dlg1.dismiss();
					dlg1 = null;
				}
			});
			queding1 = (Button) contentView1.findViewById(R.id.btn_ok);
			queding1.setText(getString(R.string.txt_demo_ok));
			queding1.setVisibility(View.GONE);

			boolean isNotNetWork = TIKidsApp.getInstance().isNotNetWork();
			if (isNotNetWork) {
				Message msg = Message.obtain();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
			
			if (bean.type == 1) {
				sendUploadMessage(bean);
				gloableBean = bean;
			} else {
				MomentsBean bean2 = new MomentsBean();
				bean2.deleteAll(CacheManager.getInstance().getWritableDatabase());
				//先删除上次的队列中的上传图片
				List<IUploadTaskBean> uploadFileList = UploadManager.getInstance().getMomentProvider().getAllUploads();
				UploadManager.getInstance().getMomentProvider().removeUpload(uploadFileList);
				AbstractUploadManager.destroyInstance();
				UploadManager.getInstance().getMomentProvider().queueUpload(bean);
				UploadManager.getInstance().registerUploadObserver(this);
			}
		}
	}

	@Override
	protected void onResume() {
		if (media_selected_list.size() > 0) {
			title_img_right.setVisibility(View.VISIBLE);
		}
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(uploadReceiver, new IntentFilter("video.upload"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, new IntentFilter("video.upload"));
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			int size = media_selected_list == null ? 0 : media_selected_list.size();
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					MediaFileBean mediaFileBean = media_selected_list.get(i);
					if (mediaFileBean.fileSelected) {
						mediaFileBean.fileSelected = false;
					}
				}
				media_selected_list.clear();
			}
			media_selected_list = new ArrayList<MediaFileBean>();
			ConstantUtils.getInstance().pushObject("media_selected_list", media_selected_list);
			TIKidsApp.momentSelectedFileType = 0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(uploadReceiver);
		super.onPause();
	}

	@Override
	public void fillData() {
	}

	@Override
	public void loadData(Intent intent) {
	}

	private void loadData() {
	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void refreshUI(Object data) {
	}

	private class UploadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String uploadId = intent.getStringExtra("uploadId");
			if (uploadId != null) {
				currentUploadId = uploadId;
			}
			int status = intent.getIntExtra("status", -1);
			if (status == 200) {// 上传成功
				currentUploadId = null;
			}

			if (status == 400) {
				currentUploadId = null;
			
				// 请求
				String videoId = intent.getStringExtra("videoId");
				sendVideoInfoToServer(videoId);
				 zhuxiao.setText("已成功上传到云端！");
				 quxiao.setClickable(false);
				if (dlg1 != null && dlg1.isShowing()) {
					 new Handler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 SendMomentActivity.this.finish();
						 Intent startIntent = new Intent(SendMomentActivity.this, MainNavigationActivity.class);
						 startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						 startActivity(startIntent);
					 }
					 }, 2000);
				}
			}
			int errorCode = intent.getIntExtra("errorCode", -1);
			if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
				Toast.makeText(context, "网络异常，请检查", 0).show();
			} else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
				Toast.makeText(context, "上传失败，请重试", 0).show();
			} else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
				Toast.makeText(context, "上传失败，请检查账户信息", 0).show();
			}
		}
	}

	@Override
	public void onUploadChanged(AbstractUploadManager manager) {
		List<IUploadTaskBean> loadingList = UploadManager.getInstance().getMomentProvider().getCompletedUploads(); 
		if (loadingList.size() > 0) {// 成功
			System.out.println("成功....................");
			Message msg = Message.obtain();
			msg.what = 0;
			mHandler.sendMessage(msg);

			UploadManager.getInstance().getMomentProvider().removeUpload(loadingList);
		} else {
			loadingList = UploadManager.getInstance().getMomentProvider().getFailUploads(); 
			if (loadingList.size() > 0) {// 失败
				Message msg = Message.obtain();
				msg.what = 1;
				mHandler.sendMessage(msg);
				System.out.println("失败....................");
			} else {
				loadingList = UploadManager.getInstance().getMomentProvider().getQueuedUploads();
			}
		}

		if (dlg1 != null && dlg1.isShowing()) {
			if (loadingList.size() > 0) {
				MomentsBean uploadTaskBean = (MomentsBean) loadingList.get(0);
				int progress = (int) uploadTaskBean.progeress;
				System.out.println("progeress=" + progress);
			}
		}
	}
}
