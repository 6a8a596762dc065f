/*
 * Runs the capture screen from start to finish. The preview surface is brought up by hand, a photo
 * is taken by feeding a JPEG to the camera's picture callback, a video of one second is recorded,
 * and the preview button opens the selection screen. Captures go into the shared list stored under
 * media_file_list, which the test reads to check each file's type and contents.
 */
package com.talrotec.tikids.bbt.myBaby.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MediaFileBean;
import com.talrotec.tikids.bbt.myBaby.camera.view.MediaPreview;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ftp.ConstantUtils;

public class MediaRecorderTest extends AppCase {
	@Test
	public void aPhotoAndAVideoAreCapturedAndOpenTheSelection() throws Exception {
		login();
		// Reports 1 << 20 (1048576) blocks as the total, free and available count for the root
		// path, so any free-space check sees room.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		MediaRecorderActivity a = start(MediaRecorderActivity.class, null);
		// the device brings up the preview surface, and the panel slides in
		MediaPreview preview = (MediaPreview) ((ViewGroup) a.findViewById(R.id.ll_previewSV)).getChildAt(0);
		// Each callback on the fake holder gets surfaceCreated, as the device would call it once
		// the preview surface exists.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(preview.getHolder());
		// 600 ms of main-looper time lets the panel's delayed appearance run before it is looked
		// up.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		PopupWindow panel = shadowOf(app).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		View p = panel.getContentView();

		p.findViewById(R.id.take_photo).performClick();
		// the camera hands over the JPEG it took, as its driver does
		Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// Camera keeps the JPEG callback given to takePicture in its private field mJpegCallback,
		// so reflection lets the test deliver the bytes itself.
		Field f = Camera.class.getDeclaredField("mJpegCallback");
		f.setAccessible(true);
		((Camera.PictureCallback) f.get(preview.getCamera())).onPictureTaken(jpeg.toByteArray(), preview.getCamera());
		TextView count = (TextView) p.findViewById(R.id.preview_num);
		assertTrue(waitFor(() -> "1".equals(count.getText().toString())));
		List<MediaFileBean> captured = (List<MediaFileBean>) ConstantUtils.getInstance().popObject("media_file_list");
		assertEquals(6, captured.get(0).fileType);
		// The saved file must hold exactly the bytes the callback received.
		assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(new File(captured.get(0).filePath).toPath()));

		p.findViewById(R.id.take_video).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.second_layout).getVisibility());
		// 1100 ms of looper time advances the seconds counter once, giving 00:01.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals("00:01", ((TextView) a.findViewById(R.id.txtSecond)).getText().toString());
		p.findViewById(R.id.take_video).performClick();
		assertEquals("2", count.getText().toString());
		// Videos are stored as type 4 and photos as type 6.
		assertEquals(4, captured.get(1).fileType);
		assertTrue(captured.get(1).filePath.endsWith(".mp4"));

		// More looper time runs whatever the second take_video click left pending before the
		// preview opens.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		p.findViewById(R.id.preview_view).performClick();
		Intent next = next(a, SelectMediaFileActivity.class);
	}
}
