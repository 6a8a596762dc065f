/*
 * Shows a two-column grid of media files, one type at a time: type 6 belongs to the photo button
 * and type 4 to the video button. The user can pick up to PHOTO_NUM photos or a single video,
 * never both, and the next button then opens SendMomentActivity. selectPhotoOrVideo refills
 * tempList, which the adapter displays, from the store entry "media_file_list". The selection is
 * kept in the static media_selected_list, and TIKidsApp.momentSelectedFileType holds the chosen
 * type, with 0 meaning none. onResume calls loadData, which calls selectPhotoOrVideo, so the views
 * and adapter set up in ensureUI must exist before then.
 */
package com.talrotec.tikids.bbt.myBaby.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.framework.utils.CustomToast;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.activity.AppAbstractActivity;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MediaFileBean;
import com.talrotec.tikids.bbt.myBaby.camera.view.GridViewAdapter;
import com.talrotec.tikids.unicom.R;

import ftp.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectMediaFileActivity extends AppAbstractActivity {
	/**
	 * Cap on photos picked at once. Tapping one more photo shows the album_icon_count toast
	 * instead of selecting it.
	 */
	public static final int PHOTO_NUM = 9;
	public static final int VIDEO_NUM = 1;

	/**
	 * Counts shown on the two buttons. selectPhotoOrVideo recomputes them each time it runs.
	 */
	private int photoNum = 0;
	private int videoNum = 0;
	/**
	 * Bound to tempList. It must be notified after any change to that list or to an item's
	 * fileSelected flag.
	 */
	GridViewAdapter gridViewAdapter;

	private TextView title_name;
	/**
	 * Half the screen width minus 10. For example, a 1080-pixel screen gives 530.
	 */
	public static int cloumWidth;
	private Button photo_btn, video_btn;
	private GridView gridView;
	/**
	 * Beans in the order they were tapped. The same list object is pushed to the ConstantUtils
	 * store under "media_selected_list".
	 */
	public static List<MediaFileBean> media_selected_list;// 选中的文件信息
	private Button title_img_right, title_img_left;

	/**
	 * Files of the current type that the grid shows, plus an optional last placeholder whose
	 * filePath is the string "null".
	 */
	List<MediaFileBean> tempList;

	@Override
	public void ensureUI(Bundle savedInstanceState) {
		setContentView(R.layout.select_media_file);

		// Cached in TIKidsApp statics. The column width below is derived from the width.
		TIKidsApp.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		TIKidsApp.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(R.string.title_select);// 设置名字
		photo_btn = (Button)findViewById(R.id.photo_btn);
		video_btn = (Button)findViewById(R.id.video_btn);
		gridView = (GridView)findViewById(R.id.gridView);
		
		title_img_right = (Button)findViewById(R.id.title_btn_right);
		// The next button starts greyed and unclickable until at least one file is selected.
		title_img_right.setBackgroundResource(R.drawable.next_btn_not);
		title_img_right.setVisibility(View.VISIBLE);
		title_img_right.setClickable(false);
		title_img_left = (Button)findViewById(R.id.title_btn_left);

		cloumWidth = (TIKidsApp.screenWidth / 2) - 10;
		gridView.setColumnWidth(cloumWidth);

		// 全局变量，所有要显示的文件
		tempList = (List)ConstantUtils.getInstance().popObject("media_list_by_type");
		if(tempList == null) {
			tempList = new ArrayList<MediaFileBean>();
			ConstantUtils.getInstance().pushObject("media_list_by_type", tempList);
		}
		// 选定的要发送到moment上的所有文件信息

		media_selected_list = (List)ConstantUtils.getInstance().popObject("media_selected_list");
		if(media_selected_list == null) {
			media_selected_list = new ArrayList<MediaFileBean>();
			ConstantUtils.getInstance().pushObject("media_selected_list", media_selected_list);
		}
		gridViewAdapter = new GridViewAdapter(tempList, SelectMediaFileActivity.this, gridView);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position is only meaningful if the stored "media_list_by_type" list is the
				// tempList instance the adapter draws.
				MediaFileBean mediaFileBean = ((List<MediaFileBean>)ConstantUtils.getInstance().popObject("media_list_by_type")).get(position);
				// The placeholder entry added by selectPhotoOrVideo closes this screen instead of
				// toggling a selection.
				if(mediaFileBean.filePath.equals("null")) {
					finish();
				} else {
					if(mediaFileBean.fileSelected) {

						mediaFileBean.fileSelected = false;
						// MediaFileBean does not override equals, so this removes this exact bean
						// object.
						media_selected_list.remove(mediaFileBean);
						// Once the last file is deselected, the grid is reloaded for the current
						// type while the list is empty, so both buttons are shown again. Only then
						// is the type reset to 0.
						if(media_selected_list.size() == 0) {
							// 重新查询未选中记录，此时即有图片列表也有视频列表
							selectPhotoOrVideo(TIKidsApp.momentSelectedFileType);
							TIKidsApp.momentSelectedFileType = 0;
							title_img_right.setBackgroundResource(R.drawable.next_btn_not);
							title_img_right.setClickable(false);
						}
					} else {
						// Tapping a photo while a video is chosen, or the reverse, is ignored
						// without any message.
						if((mediaFileBean.fileType == 6 && TIKidsApp.momentSelectedFileType == 4)
								|| (mediaFileBean.fileType == 4 && TIKidsApp.momentSelectedFileType == 6)) {
							return;
						} else {
							// The caps are checked before adding. With 9 photos already chosen, a
							// tenth photo is refused. With 1 video chosen, a second video is
							// refused.
							if(TIKidsApp.momentSelectedFileType == 6
								&& media_selected_list.size() == PHOTO_NUM) {
								new CustomToast(SelectMediaFileActivity.this).show(String.format(
										getResources().getString(R.string.album_icon_count),
										PHOTO_NUM));
								return;
							} else if(TIKidsApp.momentSelectedFileType == 4 && media_selected_list.size() == 1) {
								new CustomToast(SelectMediaFileActivity.this).show(getResources().getString(R.string.toast_message_vedio_onlyone));
								return;
							}
						}
						mediaFileBean.fileSelected = true;
						media_selected_list.add(mediaFileBean);
						if(media_selected_list.size() > 0) {
							title_img_right.setBackgroundResource(R.drawable.next_btn);
							title_img_right.setClickable(true);
						}
						// 记选中的文件类型
						if(mediaFileBean.fileType == 6) {
							TIKidsApp.momentSelectedFileType = 6;
							if(video_btn.getVisibility() == 0) {

								video_btn.setVisibility(View.GONE);
								photo_btn.setBackgroundResource(R.color.green);
								photo_btn.setTextColor(getResources().getColor(R.color.color_2));
							}
						} else {
							TIKidsApp.momentSelectedFileType = 4;
							if(photo_btn.getVisibility() == 0) {

								photo_btn.setVisibility(View.GONE);
								video_btn.setBackgroundResource(R.color.green);
								video_btn.setTextColor(getResources().getColor(R.color.color_2));
							}
						}
					}
					// Redraw so each cell reflects its fileSelected flag.
					gridViewAdapter.notifyDataSetChanged();
				}

			}
		});

		photo_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoNum = 0;
				selectPhotoOrVideo(6);
			}
		});
		video_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoNum = 0;
				selectPhotoOrVideo(4);
			}
		});

		title_img_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_img_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extra guard alongside setClickable: nothing is sent while the selection is
				// empty.
				if(media_selected_list.size() != 0) {
					Intent intent = new Intent(SelectMediaFileActivity.this, SendMomentActivity.class);
					startActivity(intent);
				}
			}
		});
	}	

	/**
	 * Reloads the grid, then reads the selected list back from the store and enables or disables
	 * the next button. loadData runs before the reread, so it still sees the previous
	 * media_selected_list reference.
	 */
	protected void onResume() {
		loadData();
		// 刷新一下已选的文件信息为空时，下一步按钮的态度
		media_selected_list = (List)ConstantUtils.getInstance().popObject("media_selected_list");
		// A missing stored list is treated like an empty one.
		if(media_selected_list == null || media_selected_list.size() <= 0) {
			title_img_right.setBackgroundResource(R.drawable.next_btn_not);
			title_img_right.setClickable(false);
		} else {
			title_img_right.setBackgroundResource(R.drawable.next_btn);
			title_img_right.setClickable(true);
		}
		super.onResume();
	}

	/**
	 * Rebuilds tempList with files of the given type, updates the counts, labels and highlight of
	 * the two buttons, and appends a placeholder when there is room. If the type has no files but
	 * the other type does, it switches to the other type.
	 */
	public void selectPhotoOrVideo(int type) {
		video_btn.setVisibility(View.VISIBLE);
		photo_btn.setVisibility(View.VISIBLE);

		// 重置temList为类型type的文件数据
		tempList.clear();
		// 查询所有文件，包括图片   和 视频，至于具体是刷新了图片列表还是视频列表，是由下面代  码过滤部分的type来控制的
		List<MediaFileBean> list = (List<MediaFileBean>)ConstantUtils.getInstance().popObject("media_file_list");
		for(MediaFileBean mb : list) {
			if(mb.fileType == type) {
				tempList.add(mb);
			}
		}

		if(type == 6 && tempList.size() > 0) {
			photo_btn.setVisibility(View.VISIBLE);
			photo_btn.setBackgroundResource(R.color.green);
			photo_btn.setTextColor(getResources().getColor(R.color.color_2));
			video_btn.setBackgroundResource(R.color.color_2);
			video_btn.setTextColor(getResources().getColor(R.color.green));

			// The other count is the total minus this type. For example, 7 files with 5 photos
			// give photoNum 5 and videoNum 2. A videoNum of 0 hides the video button.
			photoNum = tempList.size();// 先添加此句代码，切换类型时，都需要刷新这两个参数

			videoNum = list.size() - photoNum;
			if(videoNum == 0) {
				video_btn.setVisibility(View.GONE);// 没有视频，则隐藏此按钮
				photo_btn.setBackgroundResource(R.color.green);
				photo_btn.setTextColor(getResources().getColor(R.color.color_2));
			}
		} else if(type == 4 && tempList.size() > 0) {
			video_btn.setVisibility(View.VISIBLE);
			photo_btn.setBackgroundResource(R.color.color_2);
			photo_btn.setTextColor(getResources().getColor(R.color.green));
			video_btn.setBackgroundResource(R.color.green);
			video_btn.setTextColor(getResources().getColor(R.color.color_2));

			videoNum = tempList.size();// 先添加此句代码，切换类型时，都需要刷新这两个参数
			photoNum = list.size() - videoNum;

			if(photoNum == 0) {
				// 没有相册，则隐藏此按钮
				photo_btn.setVisibility(View.GONE);
				video_btn.setBackgroundResource(R.color.green);
				video_btn.setTextColor(getResources().getColor(R.color.color_2));
			}
		} else {
			// 说明此类型下无文件，切换到另一个类型
			boolean otherExists = false;
			for(MediaFileBean mb : list) {
				if(mb.fileType == (type == 6 ? 4 : 6)) {
					otherExists = true;
				}
			}
			if(!otherExists) {
				photoNum = 0;
				videoNum = 0;
			} else if(type == 6) {
				selectPhotoOrVideo(4);
				return;
			} else {
				selectPhotoOrVideo(6);
				return;
			}
		}
		// 如果当前已经选择了一种文件类型，则收起另一个按钮
		if(TIKidsApp.momentSelectedFileType == 6
				&& media_selected_list.size() > 0) {
			// 选定的是图片类型，并且已选中记录表不为空，则必定是选择了图片
			video_btn.setVisibility(View.GONE);
			photo_btn.setBackgroundResource(R.color.green);
			photo_btn.setTextColor(getResources().getColor(R.color.color_2));
		} else if(TIKidsApp.momentSelectedFileType == 4
				&& media_selected_list.size() > 0) {
			// 选定的是视频类型，并且已选中记录表不为空，则必定是选择了视频
			photo_btn.setVisibility(View.GONE);
			video_btn.setBackgroundResource(R.color.green);
			video_btn.setTextColor(getResources().getColor(R.color.color_2));
		}
		// The button labels are formatted from the photo_num and vedio_num strings with the
		// current counts.
		photo_btn.setText(getString(R.string.photo_num, photoNum));
		video_btn.setText(getString(R.string.vedio_num, videoNum));

		// While there are fewer files than MediaRecorderActivity.MEDIA_NUM, a placeholder with
		// filePath "null" and the current type is added last. Tapping it finishes this screen.
		if(list.size() < MediaRecorderActivity.MEDIA_NUM) {

			MediaFileBean mediaFileBean = new MediaFileBean();
			mediaFileBean.filePath = "null";
			mediaFileBean.fileSelected = false;
			mediaFileBean.fileType = type;
			tempList.add(mediaFileBean);
		}
		gridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * The back key clears every selected flag and the selection. It stores a fresh empty list and
	 * resets the type to 0 before the default key handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按“返回键”时，执行图片释放

			int count = (media_selected_list == null) ? 0 : media_selected_list.size();
			if(count != 0) {

				for(int i = 0; i < count; i++) {
					MediaFileBean m_b = media_selected_list.get(i);
					if(m_b.fileSelected) {
						m_b.fileSelected = false;
					}
				}
				media_selected_list.clear();
			}

			// A new list is pushed, so later readers of the "media_selected_list" key find an
			// empty selection.
			media_selected_list = new ArrayList<MediaFileBean>();
			ConstantUtils.getInstance().pushObject("media_selected_list", media_selected_list);
			TIKidsApp.momentSelectedFileType = 0;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void fillData() {

	}

	/**
	 * The intent is not read. This just reloads the grid.
	 */
	@Override
	public void loadData(Intent intent) {
		loadData();
	}

	private void loadData() {
		// Type 0 means nothing is selected yet, so the photo list is opened first.
		if(TIKidsApp.momentSelectedFileType == 0) {
			selectPhotoOrVideo(6);
		} else {
			selectPhotoOrVideo(TIKidsApp.momentSelectedFileType);
		}
	}

	@Override
	public void refreshUI() {
		
	}

	@Override
	public void refreshUI(Object object) {
		
	}
}
