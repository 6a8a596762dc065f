/*
 * Binds a list of school notices to rows of a ListView, each row showing a scope badge, title,
 * date, text, an optional first image and an attachment marker. The constructor records the screen
 * size in app-wide fields and derives a 16:9 image height from the width. getView reuses rows
 * through a ViewHolder stored in the view tag. Images are looked up in a static soft-reference
 * cache keyed by notice _id. On a miss the row shows a placeholder and starts an async download
 * whose callback finds the row by tag, sets the bitmap and fills the cache.
 */
package com.talrotec.tikids.bbt.myBaby.schoolInform.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.IImageCallBack;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.myBaby.schoolInform.bean.SchoolInformBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.unicom.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeAdapter extends BaseAdapter {
    /**
     * Raw list whose items are cast to SchoolInformBean in getView; a null list counts as empty in
     * getCount.
     */
    private List schoolInformList;
    private Activity activity;
    private SchoolInformBean noticeBean;
    /**
     * Static, so the cache is shared by every adapter instance and outlives them; soft references
     * let the collector reclaim bitmaps, so get() can return null and force a reload.
     */
    public static Map<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
    int img_weight = 0;
    private ListView listView;
    int img_height = 0;

    public NoticeAdapter(List schoolInforms, Activity host, ListView hostListView) {
        schoolInformList = new ArrayList();
        schoolInformList = schoolInforms;
        activity = host;
        this.listView = hostListView;
        // Overwrites the app-wide static screen dimensions each time an adapter is constructed.
        TIKidsApp.screenWidth = host.getWindowManager().getDefaultDisplay().getWidth();
        TIKidsApp.screenHeight = host.getWindowManager().getDefaultDisplay().getHeight();
        img_weight = TIKidsApp.screenWidth;
        // Integer division truncates, e.g. a width of 1080 gives 1080 * 9 / 16 = 607 (not 607.5).
        img_height = TIKidsApp.screenWidth * 9 / 16;
    }

    public int getCount() {
        return schoolInformList == null ? 0 : schoolInformList.size();
    }


    public Object getItem(int position) {
        return position;
    }


    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's child views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView affix_alert_img;
        TextView notice_scope_text;
        TextView date_text;
        TextView notice_title_text;
        ImageView notice_img;
        TextView notice_content;
        TextView notice_detail;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (schoolInformList != null && schoolInformList.size() > 0) {
            if (convertView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.notice_listview_item, null);
                holder = new ViewHolder();
                holder.affix_alert_img = (ImageView) view.findViewById(R.id.affix_alert_img);
                holder.notice_scope_text = (TextView) view.findViewById(R.id.notice_scope_text);
                holder.date_text = (TextView) view.findViewById(R.id.date_text);
                holder.notice_title_text = (TextView) view.findViewById(R.id.notice_title_text);
                holder.notice_img = (ImageView) view.findViewById(R.id.notice_img);
                holder.notice_content = (TextView) view.findViewById(R.id.notice_content);
                holder.notice_content.setBackgroundColor(0);
                holder.notice_detail = (TextView) view.findViewById(R.id.notice_detail);

                // The cast requires notice_img to sit inside a LinearLayout; its height is fixed
                // to img_height once per inflated row.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.notice_img.getLayoutParams();
                lp.weight = TIKidsApp.screenWidth;
                lp.height = img_height;
                holder.notice_img.setLayoutParams(lp);
                holder.notice_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Rows are recycled, so the attachment marker is reset here and shown again only when
            // the notice has an attachment path.
            holder.affix_alert_img.setVisibility(View.GONE);
            final SchoolInformBean schoolInformBean = (SchoolInformBean) schoolInformList.get(position);
            // Only the first comma-separated path is used for the row image.
            String[] imagePathList = schoolInformBean.imagePath.split(",");
            if (StringUtils.isNotBlank(schoolInformBean.imagePath) && imagePathList != null && imagePathList.length > 0) {
                final ViewHolder itemHolder = holder;
                holder.notice_img.setVisibility(View.VISIBLE);
                // Tagging the image view with the notice id marks which notice this row currently
                // shows, so the load callback can tell whether the row was recycled meanwhile.
                holder.notice_img.setTag(schoolInformBean._id);
                SoftReference<Bitmap> sf = cacheImages.get(schoolInformBean._id);
                Bitmap bitmap = null;
                if (sf == null) {
                    bitmap = null;
                } else {
                    bitmap = sf.get();
                }
                // Covers both a cache miss and a soft reference whose bitmap was reclaimed.
                if (bitmap == null) {
                    holder.notice_img.setImageResource(R.drawable.splendid_moment_pic_default);
                    AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(schoolInformBean._id,
                            new IImageCallBack() {
                                public void imageLoaded(String key, Bitmap bitmap) {
                                    // Searches the list for whichever visible row is now tagged
                                    // with this notice id, which may be a different row than the
                                    // one that started the load.
                                    ImageView imgViewByTag = (ImageView) listView.findViewWithTag(key);
                                    if (imgViewByTag != null) {
                                        imgViewByTag.setImageBitmap(bitmap);
                                    }
                                    // Sets the bitmap on the originating row only if it still
                                    // shows the same notice, so a recycled row never gets another
                                    // notice's image.
                                    if (key.equals(itemHolder.notice_img.getTag())) {
                                        itemHolder.notice_img.setImageBitmap(bitmap);
                                    }
                                    SoftReference<Bitmap> sf = new SoftReference<Bitmap>(bitmap);
                                    // Caching by id lets the next getView for this notice show the
                                    // bitmap without downloading.
                                    cacheImages.put(key, sf);
                                }
                            });
                    asynGetImg.setSelfPath("splendid");
                    asynGetImg.setHide(true);
                    asynGetImg.setMaxNumOfPixels(307200);
                    // The download URL is the FTP base, then the notice's commonPath, then its
                    // first image path.
                    asynGetImg.execute(CacheManagerApp.FTP_FILE_URL + schoolInformBean.commonPath + imagePathList[0]);
                } else {
                    holder.notice_img.setImageBitmap(bitmap);
                }
            } else {
                holder.notice_img.setVisibility(View.GONE);
            }

            // An empty className marks a school-wide notice; otherwise the type chooses the class
            // badge.
            if (((SchoolInformBean) schoolInformList.get(position)).className.equals("")) {
                holder.notice_scope_text.setBackgroundResource(R.drawable.notice_scope_school_bg);
                holder.notice_scope_text.setText(activity.getString(R.string.notice_scope_school));
            } else {
                switch (schoolInformBean.type) {
                    case 1:
                        setBgIcon(holder.notice_scope_text, R.drawable.notice_scope_class_notice_bg,
                                R.string.notice_scope_class_notice);
                        break;
                    case 3:
                        setBgIcon(holder.notice_scope_text, R.drawable.notice_scope_class_activity_bg,
                                R.string.notice_scope_class_activity);
                        break;
                    case 4:
                        setBgIcon(holder.notice_scope_text, R.drawable.notice_scope_class_teach_bg,
                                R.string.notice_scope_class_teach);
                        break;
                    case 6:
                        setBgIcon(holder.notice_scope_text, R.drawable.notice_scope_class_syllabus_bg,
                                R.string.notice_scope_class_syllabus);
                        break;
                    case 7:
                        setBgIcon(holder.notice_scope_text, R.drawable.notice_scope_class_menu_bg,
                                R.string.notice_scope_class_menu);
                        break;
                    // Type 8 uses the same label as the default case but a different background.
                    case 8:
                        setBgIcon(holder.notice_scope_text, R.drawable.notice_scope_class_class_bg,
                                R.string.notice_scope_class);
                        break;
                    // Any type not listed above falls back to the generic class badge.
                    default:
                        setBgIcon(holder.notice_scope_text, R.drawable.notice_scope_class_bg,
                                R.string.notice_scope_class);
                        break;
                }
            }
            holder.notice_title_text.setText(schoolInformBean.title);
            // Dates longer than 10 characters are cut to their first 10, e.g. a 19-character
            // timestamp keeps only its first 10 characters; shorter values are shown unchanged.
            if (!((SchoolInformBean) schoolInformList.get(position)).createDate.equals("")
                    && ((SchoolInformBean) schoolInformList.get(position)).createDate.length() > 10) {
                holder.date_text.setText(schoolInformBean.createDate.substring(0, 10));
            } else {
                holder.date_text.setText(schoolInformBean.createDate);
            }
            holder.notice_content.setText(schoolInformBean.content);
            // Any non-blank attachment path shows the marker that was hidden above.
            if (!StringUtils.isBlank(schoolInformBean.affixPathName)) {
                holder.affix_alert_img.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Applies a badge background and its localized label to the scope text view.
     */
    private void setBgIcon(TextView textView, int bgRes, int strRes) {
        textView.setBackgroundResource(bgRes);
        textView.setText(activity.getString(strRes));
    }
}
