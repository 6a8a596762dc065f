/*
 * Tests picking media for a new moment. The album screen lists folders from a content provider
 * registered under the media authority, a picked picture goes on to the send screen, and the
 * select screen lets only one kind of capture be chosen at a time. mediaStore builds that provider
 * over real files made by picture, and returns the video thumbnail cursors it hands out so a test
 * can check they were closed. nextColours reads the Next button's pixels to tell its disabled and
 * enabled looks apart.
 */
package com.talrotec.tikids.bbt.myBaby.camera;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.myBaby.camera.view.AppUtils;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlbumTest extends AppCase {
	/** The device's media store, holding the given pictures and .mp4 videos, with a standard store's columns; gives the video thumbnail cursors that it hands out. */
	static List<Cursor> mediaStore(File... pictures) {
		List<Cursor> thumbnails = new ArrayList<>();
		// Every query gets a new MatrixCursor. Rows are added only where the uri equals the images
		// or video external content uri that matches the file's kind, so any other uri, such as
		// the thumbnails one, gets an empty cursor with the same columns.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "bucket_display_name", "_size",
						"mime_type", "title", "_display_name", "album", "date_added", "video_id" });
				// _id is the index plus 1, bucket_display_name is the parent folder's name, and
				// video_id is null in every row; for example, DCIM/Camera/a.jpg at index 1 gives
				// _id 2, bucket Camera and mime type image/jpeg.
				for (int i = 0; i < pictures.length; i++) {
					boolean video = pictures[i].getName().endsWith(".mp4");
					if (uri.equals(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
						c.addRow(new Object[] { i + 1, pictures[i].getPath(), pictures[i].getParentFile().getName(), pictures[i].length(),
								video ? "video/mp4" : "image/jpeg", "", pictures[i].getName(), "", 0, null });
				}
				// Only cursors for the video thumbnails uri are recorded, and they hold no rows,
				// since no file matches that uri.
				if (uri.equals(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI))
					thumbnails.add(c);
				return c;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		// The list fills as queries arrive, so the caller reads it after the screen under test has
		// queried.
		return thumbnails;
	}

	static File picture(String folder, String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
		f.getParentFile().mkdirs();
		// Four bytes give each file a non-zero length for the _size column.
		Files.write(f.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		return f;
	}

	@Test
	public void aGalleryPictureGoesOnToTheSendScreen() throws Exception {
		login();
		File download = picture("Download", "b.jpg"), camera = picture("DCIM/Camera", "a.jpg");
		mediaStore(download, camera);
		AlbumActivity album = start(AlbumActivity.class, null);
		ListView albums = (ListView) album.findViewById(R.id.gv_list);
		assertEquals(2, albums.getAdapter().getCount());
		// the camera's folder comes first
		albums.performItemClick(null, 0, 0);
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		// The grid is laid out at 480x800, so child 0 exists to be passed as the clicked view.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, album.findViewById(R.id.title_btn_right).getVisibility());
		album.findViewById(R.id.title_btn_right).performClick();
		Intent next = next(album, SendMomentActivity.class);
		// 6 is the type that capture gives photos, so a gallery picture travels on as a photo.
		assertEquals(6, TIKidsApp.momentSelectedFileType);
		assertEquals(camera.getPath(), SelectMediaFileActivity.media_selected_list.get(0).filePath);
	}

	@Test
	public void everyCameraFolderIsListedAndEachVideoThumbnailLookupClosed() throws Exception {
		login();
		// Two folders are both named Camera under different parents, and one of them holds an
		// .mp4. The album must still list two entries, and the video makes the screen query the
		// thumbnails uri once.
		List<Cursor> thumbnails = mediaStore(picture("DCIM/Camera", "a.jpg"), picture("Card/DCIM/Camera", "c.jpg"), picture("Card/DCIM/Camera", "v.mp4"));
		AlbumActivity album = start(AlbumActivity.class, null);
		assertEquals(2, ((ListView) album.findViewById(R.id.gv_list)).getAdapter().getCount());
		assertEquals(1, thumbnails.size());
		assertTrue(thumbnails.get(0).isClosed());
	}

	/** The colours that the Next button shows on the screen drawn at a phone's size. */
	static Set<Integer> nextColours(Activity a) {
		// The screen is drawn to a bitmap and every pixel inside the button's on-screen visible
		// rectangle is collected. A flat block would give one colour, while drawn text adds more.
		Bitmap screen = draw(a);
		Rect r = new Rect();
		a.findViewById(R.id.title_btn_right).getGlobalVisibleRect(r);
		Set<Integer> colours = new HashSet<>();
		for (int x = r.left; x < r.right; x++)
			for (int y = r.top; y < r.bottom; y++)
				colours.add(screen.getPixel(x, y));
		return colours;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void capturesAreChosenOneKindAtATime() throws Exception {
		login();
		SendMomentTest.photo("IMG_5.jpg");
		// One photo and one video are captured, so both counters read 1.
		SendMomentTest.capture(new File(AppUtils.getUserMediaFilePath(), "VID_5.mp4"), 4);
		SelectMediaFileActivity select = start(SelectMediaFileActivity.class, null);
		Button photos = (Button) select.findViewById(R.id.photo_btn), videos = (Button) select.findViewById(R.id.video_btn);
		assertEquals(select.getString(R.string.photo_num, 1), photos.getText().toString());
		assertEquals(select.getString(R.string.vedio_num, 1), videos.getText().toString());
		GridView grid = (GridView) select.findViewById(R.id.gridView);
		// the photo and the tile that goes back to take more
		assertEquals(2, grid.getAdapter().getCount());
		// With nothing chosen, Next cannot be tapped.
		assertFalse(select.findViewById(R.id.title_btn_right).isClickable());
		// Next carries its word (more than a block's one colour), in another colour once it can be tapped
		Set<Integer> off = nextColours(select);
		grid.performItemClick(null, 0, 0);
		// once a photo is chosen, videos can no longer be
		assertEquals(View.GONE, videos.getVisibility());
		assertTrue(select.findViewById(R.id.title_btn_right).isClickable());
		Set<Integer> on = nextColours(select);
		// Each look has more than two colours (the word over its background), and the enabled look
		// has colours the disabled one lacks.
		assertTrue(off.size() > 2 && on.size() > 2);
		assertFalse(on.containsAll(off));
		// Position 1 is the take-more tile; tapping it finishes the select screen.
		grid.performItemClick(null, 1, 1);
		assertTrue(select.isFinishing());
	}

	@Test
	public void selectScreenOpensWithNothingCaptured() throws Exception {
		login();
		SelectMediaFileActivity select = start(SelectMediaFileActivity.class, null);
		// With no captures, the photo counter reads the 0 form of its string.
		assertEquals(select.getString(R.string.photo_num, 0), ((Button) select.findViewById(R.id.photo_btn)).getText().toString());
	}
}
