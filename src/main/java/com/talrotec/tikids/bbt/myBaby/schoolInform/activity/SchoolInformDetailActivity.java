/*
 * Shows one school notice that arrives through the launching Intent: its title, date, a scope
 * badge chosen from the bean's class name and type, the body text in a WebView, a swipeable strip
 * of images and an optional attachment row. loadData runs first inside ensureUI and fills
 * imageList, which the pager adapter and the page indicator then share. Tapping the attachment row
 * does one of three things: it opens a file already saved locally, starts a FileDownLoadAsyncTask,
 * or cancels the task in progress. The task's progress callback posts messages to mHandler, which
 * moves the round progress bar and opens the file once the reported value is 100. The downloader
 * field is the handle to the running task; cancel, the back key, a finished or failed transfer and
 * onDestroy each stop it and set it to null.
 */
package com.talrotec.tikids.bbt.myBaby.schoolInform.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CustomToast;
import com.framework.utils.IImageCallBack;
import com.framework.utils.KBMCLog;
import com.framework.utils.StringUtils;
import com.framework.utils.filemanager.FileManager;
import com.talrotec.tikids.bbt.TIKidsApp;
import com.talrotec.tikids.bbt.myBaby.schoolInform.adapter.NoticeAdapter;
import com.talrotec.tikids.bbt.myBaby.schoolInform.bean.SchoolInformBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.FileDownLoadAsyncTask;
import com.talrotec.tikids.bbt.utils.OpenFiles;
import com.talrotec.tikids.bbt.utils.SpecialBaseActivity;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.bbt.utils.imageZoom.ImageViewZoomActivity;
import com.talrotec.tikids.bbt.utils.multiplethreaddownloader.downloader.DownloadProgressListener;
import com.talrotec.tikids.bbt.utils.pagecontrol.PageControlView;
import com.talrotec.tikids.bbt.widgets.RoundProgressBar;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchoolInformDetailActivity extends SpecialBaseActivity
{
    private WebView notice_content;

    private TextView notice_scope_text;

    private TextView date_text;

    private ImageView affix_alert_img;

    private TextView notice_title_text;

    private TextView title_name;

    private Button title_btn_right;

    private Button btn_file_type_icon;

    private TextView txt_affix_name;
    
    private TextView txt_file_cancel;
    
    private TextView txt_affix_prompt;
    
    private TextView txt_file_length;

    SchoolInformBean schoolInformBean;

    private String title;

    private String imagePath;

    private String content;

    private String createDate;

    private String commonPath;

    private LinearLayout ll_download;

    private RelativeLayout rl_progress;

    private RoundProgressBar pgb_file_progress;

    /**
     * Handle to the running attachment download, or null when none was started or the last one was
     * stopped by cancel, the back key, cleanDownloader or onDestroy.
     */
    FileDownLoadAsyncTask downloader;

    ViewPager vp_image_list;

    /**
     * Full image URLs built in loadData. They are added before ensureUI creates the adapter,
     * because MyAdapter takes its page count once, at construction.
     */
    List imageList = new ArrayList();

    PageControlView pageControlView;

    /**
     * Progress callbacks are sent through this handler so that the progress bar and the file
     * opening run on the thread that created the activity.
     */
    Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message 1 carries a fileInfo whose size is a percentage. 100 means the download
                // finished and -1 means it failed. Both values restore the file icon and drop the
                // downloader, but only 100 opens the file. Any other value, for example 42, shows
                // "42%" and sets the ring to 42.
                case 1:
                    fileInfo fi = (fileInfo) msg.obj;
                    int size = fi.size;
                    if (size == 100 || size == -1)
                    {
                        changeDownLoadView(false);
                        cleanDownloader();
                        if(size != -1){
                            openFile(fi.filePath);
                        }
                    }
                    else
                    {
                        pgb_file_progress.setText(size + "%");
                        pgb_file_progress.setProgress(size);
                    }

                    break;

                default:
                break;
            }
        }

    };

    /**
     * Set to true when OpenFiles reports that it handed the attachment to another app, and reset
     * in onResume. While it is true, going to the background leaves
     * SchoolInformActivity.isForeground untouched.
     */
    private boolean isOpenFileing = false;

    @Override
    public void ensureUI(Bundle savedInstanceState)
    {
        // The Intent must carry a SchoolInformBean under "schoolInformBean", because the code
        // below reads the bean's fields without a null check.
        setContentView(R.layout.notice_detail);
        // 公告详情
        loadData();
        notice_scope_text = (TextView) findViewById(R.id.notice_scope_text);
        affix_alert_img = (ImageView) findViewById(R.id.affix_alert_img);
        date_text = (TextView) findViewById(R.id.date_text);

        notice_content = (WebView) findViewById(R.id.notice_content);
        notice_content.setBackgroundColor(0); // 背景透明
        notice_content.getSettings().setDefaultTextEncodingName("utf-8");
        // Lets the WebView read local files.
        notice_content.getSettings().setAllowFileAccess(true);
        notice_content.setVerticalScrollBarEnabled(false);
        notice_content.setHorizontalScrollBarEnabled(false);

        // 顶部标题设置
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getResources().getString(R.string.myBaby_schoolInfo_detail_title));

        notice_title_text = (TextView) findViewById(R.id.notice_title_text);

        // btn_right 隐藏
        title_btn_right = (Button) findViewById(R.id.title_btn_right);
        title_btn_right.setVisibility(View.GONE);

        vp_image_list = (ViewPager) findViewById(R.id.vp_image_list);
        // imageList has already been filled by loadData at this point, so the adapter sees the
        // final image count.
        vp_image_list.setAdapter(new MyAdapter(imageList));
        vp_image_list.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Moves the dot indicator to the selected page, out of the total number of images.
                pageControlView.onScreenChange(position, imageList.size());
            }

        });
        pageControlView = (PageControlView) findViewById(R.id.pageControl);
        ll_download = (LinearLayout) findViewById(R.id.ll_download);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        pgb_file_progress = (RoundProgressBar) findViewById(R.id.pgb_file_progress);
        // A blank affixPathName means the notice has no attachment. The row is hidden and its
        // child views are never looked up, so those fields stay null. A view that is gone cannot
        // be tapped, so the click listener below is never reached.
        if (StringUtils.isBlank(schoolInformBean.affixPathName))
        {
            ll_download.setVisibility(View.GONE);
        }
        else
        {
            btn_file_type_icon = (Button) findViewById(R.id.btn_file_type_icon);
            txt_affix_name = (TextView) findViewById(R.id.txt_affix_name);
            txt_file_cancel = (TextView) findViewById(R.id.txt_file_cancel);
            txt_affix_prompt = (TextView) findViewById(R.id.txt_affix_prompt);
            txt_file_length = (TextView) findViewById(R.id.txt_file_length);
            
            txt_affix_prompt.setVisibility(View.VISIBLE);
            btn_file_type_icon.setText(getExtName(schoolInformBean.affixFileType));
            // affixLength must be a numeric string; Long.valueOf throws NumberFormatException for
            // anything else.
            txt_file_length.setText(FileManager.formatFromSize(Long.valueOf(schoolInformBean.affixLength)));
            txt_affix_name.setText(getDownLoadTitle(schoolInformBean.affixFileName,schoolInformBean.affixLength));

        }

        // The row toggles. While a download is running and has not exited, a tap cancels it.
        // Otherwise a tap opens the saved file or fetches it.
        ll_download.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (downloader != null && !downloader.getExited())
                {
                    txt_file_cancel.setText(getString(R.string.affix_file_cancel));
                    downloader.exit();
                    downloader = null;
                    changeDownLoadView(false);
                }
                else
                {
                    // The server name is the path name plus the file type. The local name puts the
                    // display name in front of it, so later taps find the same saved file.
                    // Example: name "plan", path "abc", type ".doc" gives URL suffix "abc.doc" and
                    // local file "planabc.doc".
                    final String fileUuid = (schoolInformBean.affixPathName + schoolInformBean.affixFileType);
                    final String fileName = (schoolInformBean.affixFileName + schoolInformBean.affixPathName + schoolInformBean.affixFileType);
                    final String downloadUrl = CacheManagerApp.FTP_FILE_URL + commonPath + fileUuid;
                    final File fileSaveDir = new File(CacheManagerApp.FOLDER_SCHOOL_INFORM);
                    final fileInfo fi = new fileInfo();
                    fi.filePath = CacheManagerApp.FOLDER_SCHOOL_INFORM + fileName;
                    // A file already on disk is opened at once, with no network use.
                    if (new File(fi.filePath).exists())
                    {
                        openFile(fi.filePath);
                    }
                    else
                    {
                        // When not on Wi-Fi, only lengths above 100 lead to the size confirmation
                        // dialog, whose OK button starts the download; otherwise it starts at once.
                        if (!Utils.checkWifi(SchoolInformDetailActivity.this) && Integer.valueOf(schoolInformBean.affixLength) > 100)
                        {
                                // The byte count is formatted for the data-usage warning; the same
                                // Long.valueOf rule as above applies.
                                String affixLength = FileManager.formatFromSize(Long.valueOf(schoolInformBean.affixLength));
                                // Empty title, a message that includes the formatted size, OK and
                                // cancel labels. The listener given here starts the download.
                                CustomDialog.showCustomDialog(SchoolInformDetailActivity.this, "", String.format(getString(R.string.network_flow_alert), affixLength),
                                        "", getString(R.string.dialog_ok), getString(R.string.dialog_cancle), false, new View.OnClickListener()
                                        {

                                            @Override
                                            public void onClick(View arg0)
                                            {

                                                // The progress view is shown before the task is
                                                // built, so the catch block can switch it back if
                                                // construction or execute throws.
                                                changeDownLoadView(true);
                                                try
                                                {
                                                    // The listener posts one message per progress
                                                    // report, each carrying the fixed target path and
                                                    // the reported size.
                                                    downloader = new FileDownLoadAsyncTask(SchoolInformDetailActivity.this, downloadUrl, fileName, fileSaveDir, 1,
                                                            new DownloadProgressListener()
                                                            {

                                                                @Override
                                                                public void onDownloadSize(int size)
                                                                {
                                                                    KBMCLog.d("DownloadProgressListener=" + size);
                                                                    Message msg = Message.obtain();
                                                                    msg.what = 1;
                                                                    // Each report gets a fresh fileInfo. A message is
                                                                    // handled later, so sharing one object would let a
                                                                    // newer size overwrite an older one before it is
                                                                    // read.
                                                                    fileInfo info = new fileInfo();
                                                                    info.filePath = fi.filePath;
                                                                    info.size = size;
                                                                    msg.obj = info;
                                                                    mHandler.sendMessage(msg);

                                                                }
                                                            });
                                                    // 执行异步任务
                                                    downloader.execute();
                                                }
                                                catch (Exception e)
                                                {
                                                    // On failure the file icon comes back and a toast
                                                    // reports that the download failed.
                                                    e.printStackTrace();
                                                    KBMCLog.d("DownloadProgressListener= -1" + getString(R.string.affix_file_download_fail));
                                                    changeDownLoadView(false);
                                                    new CustomToast(SchoolInformDetailActivity.this).show(getString(R.string.affix_file_download_fail));
                                                }

                                            }
                                        });
                        }
                        else
                        {
                            // This path is taken on Wi-Fi or for short lengths. It starts the same
                            // task at once, with no confirmation.
                            changeDownLoadView(true);
                            try
                            {
                                // Same construction and progress forwarding as the dialog path
                                // above.
                                downloader = new FileDownLoadAsyncTask(SchoolInformDetailActivity.this, downloadUrl, fileName, fileSaveDir, 1,
                                        new DownloadProgressListener()
                                        {

                                            @Override
                                            public void onDownloadSize(int size)
                                            {
                                                KBMCLog.d("DownloadProgressListener=" + size);
                                                Message msg = Message.obtain();
                                                msg.what = 1;
                                                fileInfo info = new fileInfo();
                                                info.filePath = fi.filePath;
                                                info.size = size;
                                                msg.obj = info;
                                                mHandler.sendMessage(msg);

                                            }
                                        });
                                // 执行异步任务
                                downloader.execute();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                KBMCLog.d("DownloadProgressListener= -1" + getString(R.string.affix_file_download_fail));
                                changeDownLoadView(false);
                                new CustomToast(SchoolInformDetailActivity.this).show(getString(R.string.affix_file_download_fail));
                            }
                        }

                    }
                }

            }
        });
        // An empty class name selects the school-wide badge. className must not be null, because
        // equals is called on it.
        if(schoolInformBean.className.equals(""))
        {
            notice_scope_text.setBackgroundResource(R.drawable.notice_scope_school_bg);
            notice_scope_text.setText(getString(R.string.notice_scope_school));
        }
        else
        {
            // type picks the class badge. Values 1, 3, 4, 6, 7 and 8 have their own badge; any
            // other value, such as 2 or 5, gets the generic class badge.
            switch (schoolInformBean.type)
            {
                case 1:
                    // 班级通知
                    setBgIcon(notice_scope_text,R.drawable.notice_scope_class_notice_bg,R.string.notice_scope_class_notice);
                    break;
                case 3:
                    // 班级活动
                    setBgIcon(notice_scope_text,R.drawable.notice_scope_class_activity_bg,R.string.notice_scope_class_activity);
                    break;
                case 4:
                    // 班级教学
                    setBgIcon(notice_scope_text,R.drawable.notice_scope_class_teach_bg,R.string.notice_scope_class_teach);
                    break;
                case 6:
                    // 课程表
                    setBgIcon(notice_scope_text,R.drawable.notice_scope_class_syllabus_bg,R.string.notice_scope_class_syllabus);
                    break;
                case 7:
                    // 菜谱通知
                    setBgIcon(notice_scope_text,R.drawable.notice_scope_class_menu_bg,R.string.notice_scope_class_menu);
                    break;
                case 8:
                    // 班级
                    setBgIcon(notice_scope_text, R.drawable.notice_scope_class_class_bg, R.string.notice_scope_class);
                    break;
                default:
                    setBgIcon(notice_scope_text, R.drawable.notice_scope_class_bg, R.string.notice_scope_class);
                    break;
            }
        }
       

        // The paper-clip marker is shown only when an attachment exists, the same test that keeps
        // the download row visible.
        if (!StringUtils.isBlank(schoolInformBean.affixPathName))
        {
            affix_alert_img.setVisibility(View.VISIBLE);
        }

        String informTypeName = schoolInformBean.informTypeName;

        notice_title_text.setText(title);
        date_text.setText(createDate);

        // The body is loaded with MIME type text/plain and no base URL, so it is shown as text.
        notice_content.loadDataWithBaseURL(null, content, "text/plain", "UTF-8", null);
        if (imageList.size() > 0)
        {
            // The pager is set to full screen width with a 16:9 height; a width of 1080 gives 1080
            // * 9 / 16 = 607 after integer division.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vp_image_list.getLayoutParams();
            lp.width = TIKidsApp.screenWidth;// 设置长度
            lp.height = TIKidsApp.screenWidth * 9 / 16;// 设置高度
            vp_image_list.setLayoutParams(lp);
            // The indicator is only set up when there is more than one image; a single image needs
            // no page dots.
            if (imageList.size() > 1)
            {
                pageControlView.onScreenChange(0, imageList.size());
            }
        }
        else
        {
            vp_image_list.setVisibility(View.GONE);
        }

    }

    /**
     * Sets both the badge background and its label from resource ids.
     */
    private void setBgIcon(TextView text,int bg,int stringId){
        text.setBackgroundResource(bg);
        text.setText(getResources().getString(stringId));
    }
    @Override
    public void refreshUI()
    {

    }

    @Override
    public void refreshUI(Object obj)
    {

    }

    @Override
    public void loadData(Intent intent)
    {

    }

    @Override
    public void loadData()
    {

        // Every other extra is read only when the bean is present; without it the fields stay null
        // and imageList stays empty.
        schoolInformBean = (SchoolInformBean) getIntent().getSerializableExtra("schoolInformBean");
        if (schoolInformBean != null)
        {
            commonPath = getIntent().getStringExtra("commonPath");
            title = getIntent().getStringExtra("title");
            imagePath = getIntent().getStringExtra("imagePath");
            content = getIntent().getStringExtra("content");
            createDate = getIntent().getStringExtra("createDate");
            // imagePath is a comma-separated list of names, each prefixed with the FTP base and
            // commonPath. Example: "a.jpg,b.jpg" adds two URLs. A null or empty imagePath adds
            // none, which hides the pager.
            if (imagePath != null && !imagePath.equals(""))
            {
                String[] parts = imagePath.split(",");
                for (int i = 0; i < parts.length; i++)
                {
                    String str_sub = CacheManagerApp.FTP_FILE_URL + commonPath + parts[i];
                    KBMCLog.w("----schoolInform_PIC-----", str_sub);
                    imageList.add(str_sub);
                }
                imageList.size();
            }
        }

    }

    @Override
    public void fillData()
    {

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Coming back to this screen means any external viewer has been left, so the flag is
        // cleared.
        isOpenFileing = false;
    }

    /**
     * Remembers whether OpenFiles reported success, which controls how
     * applicationDidEnterBackground behaves.
     */
    private void openFile(String filePath){
        OpenFiles of = new OpenFiles();
        boolean isSuccessed = of.openfile(SchoolInformDetailActivity.this, new File(filePath));
        isOpenFileing = isSuccessed;
    }
    
    /**
     * Wraps the title in HTML with a blue font colour and converts it to a Spanned for the
     * TextView. fileSize must be numeric, because Long.valueOf parses it.
     */
    private Spanned getDownLoadTitle(String title,String fileSize){
        long size = Long.valueOf(fileSize);
        String text = "<html><body><div style=\"white-space:nowrap;word-break: break-all;\" ><font color=\"#008ccf\">"+title+"<font color=\"#838280\"></div></body></html>";
        return Html.fromHtml(text);
    }
    
    /**
     * Turns the file type into the label shown on the icon button. null becomes "Undefined", a
     * leading dot is dropped and the result is uppercased; ".pdf" gives "PDF".
     */
    private String getExtName(String fldName)
    {

        if (fldName == null)
        {

            fldName = "Undefined"; //$NON-NLS-1$

        }

        // if start with '.remove it.

        if (fldName.startsWith(".")) //$NON-NLS-1$
        {

            fldName = fldName.substring(1);

        }

        fldName = fldName.toUpperCase();

        return fldName;

    }
    
    /**
     * true swaps the type icon for the progress ring and labels the row as cancel; false does the
     * reverse and labels it as view. It uses the attachment views, which are only looked up when
     * an attachment exists.
     */
    private void changeDownLoadView(boolean isShow){
        if(isShow){
            btn_file_type_icon.setVisibility(View.INVISIBLE);
            pgb_file_progress.setVisibility(View.VISIBLE);
            txt_file_cancel.setText(getString(R.string.affix_file_cancel));
        }else{
            pgb_file_progress.setVisibility(View.INVISIBLE);
            btn_file_type_icon.setVisibility(View.VISIBLE);
            txt_file_cancel.setText(getString(R.string.affix_file_view));
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isBack = false;
        // A first, non-repeated back press during a download only cancels it and consumes the
        // event; the next back press leaves the screen. The test is downloader != null, not
        // getExited.
        if (downloader != null && ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)))
        {
            downloader.exit();
            downloader = null;
            changeDownLoadView(false);
            isBack = true;
        }
        else
        {
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }

    @Override
    protected void onDestroy()
    {
        // The task is stopped before the activity is torn down, so no further progress is handled
        // for a destroyed screen.
        cleanDownloader();
        super.onDestroy();
    }

    /**
     * Does nothing when no downloader is held; otherwise it stops the task, clears the handle and
     * restores the file icon.
     */
    private void cleanDownloader()
    {
        if (downloader != null)
        {
            downloader.exit();
            downloader = null;
            changeDownLoadView(false);
        }
    }

    @Override
    protected void applicationDidEnterForeground()
    {

    }

    // 当程序到后台，设置标示
    @Override
    protected void applicationDidEnterBackground()
    {
        // The foreground flag of the notice list is cleared only when leaving was not caused by
        // opening an attachment in another app.
        if (!isOpenFileing)
        {
            SchoolInformActivity.isForeground = false;
        }
    }

    @Override
    public boolean useDefaultSetContentView()
    {
        return false;
    }

    @Override
    protected String getActivityGroupKey()
    {
        // Groups this screen with SchoolInformActivity.
        return SchoolInformActivity.class.getSimpleName();
    }

    /**
     * Carries the target path and progress value from the download listener to mHandler.
     */
    class fileInfo
    {
        String filePath;

        int size;
    }

    /**
     * Each page is a new ImageView tagged with its image URL. Bitmaps are shared with
     * NoticeAdapter through its map of soft references, so images already loaded in the list show
     * at once.
     */
    private class MyAdapter extends PagerAdapter
    {
        int count = 0;

        List imageList;

        private Map<String, SoftReference<Bitmap>> cacheImages = NoticeAdapter.cacheImages;

        public MyAdapter(List imageList)
        {

            this.imageList = imageList;
            // The count is fixed here. A null list gives zero pages.
            count = imageList == null ? 0 : imageList.size();
        }

        @Override
        public int getCount()
        {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(final View container, int position)
        {

            // The URL is used as the tag so that the async callback can find this view with
            // findViewWithTag. If the page was removed in the meantime, the lookup returns null
            // and only the cache is updated.
            final String key = (String) imageList.get(position);
            final ImageView imageView = new ImageView(SchoolInformDetailActivity.this);
            imageView.setTag(key);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    Intent intent = new Intent();
                    // Opens the zoom screen with the local cache path for this URL, the URL itself
                    // and the "notice" folder.
                    intent.putExtra("pathName", CacheManagerApp.getFilePathByUrl(String.valueOf(key), false, "notice", false));
                    intent.putExtra("imageUrl", key);
                    intent.putExtra("folder", "notice");
                    // 大图片展示
                    intent.setClass(SchoolInformDetailActivity.this, ImageViewZoomActivity.class);
                    startActivity(intent);
                }

            });

            // 默认图
            imageView.setImageResource(R.drawable.soft_default);

            ((ViewPager) container).addView(imageView);

            // A soft reference may have been cleared by the garbage collector, which also yields
            // null and triggers a reload.
            SoftReference<Bitmap> sf = cacheImages.get(key);
            Bitmap bitmap = sf == null ? null : sf.get();

            if (bitmap == null)
            {
                // On load, the bitmap is set on the view that still carries this tag, then stored
                // in the shared cache.
                AsyncGetSimpleCacheImageTask asynGetImg = new AsyncGetSimpleCacheImageTask(key, new IImageCallBack()
                {

                    @Override
                    public void imageLoaded(String key, Bitmap bitmap)
                    {
                        ImageView imgViewByTag = (ImageView) container.findViewWithTag(key);
                        if (imgViewByTag != null)
                        {
                            imgViewByTag.setImageBitmap(bitmap);
                        }
                        SoftReference<Bitmap> sf = new SoftReference<Bitmap>(bitmap);
                        cacheImages.put(key, sf);
                    }
                });
                asynGetImg.setSelfPath("notice");
                // The decoded image is capped at 640 * 480 = 307200 pixels.
                asynGetImg.setMaxNumOfPixels(640 * 480);// 当图片放大时，防止出现OutOfmemory
                asynGetImg.execute(key);
            }
            else
            {
                imageView.setImageBitmap(bitmap);
            }
            return imageView;
        }

        /**
         * Removes the page view passed back from instantiateItem, matching isViewFromObject, which
         * treats the view itself as the key.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container)
        {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        /**
         * No pager state is saved, so pages are rebuilt from imageList after recreation.
         */
        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View container)
        {
        }

    }
}
