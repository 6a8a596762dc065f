/*
 * Shows one weekly activity passed in the intent as a serialized bean: its HTML content goes into
 * a WebView, and once the page reports full progress, up to two attachment rows are filled in and
 * shown. Tapping a row opens the file if it is already in the local folder; otherwise it starts a
 * FileDownLoadAsyncTask, first asking for confirmation in a dialog when not on Wi-Fi. Progress
 * callbacks are wrapped in Messages and sent to mHandler, which draws the row's round progress bar
 * and opens the file at 100. The single downloader field and currentDownloadTask are shared by
 * both rows, so starting one download cancels any other still running, and isOpenFileing keeps
 * background handling from clearing the inform foreground flag while a viewer launched from here
 * is in front.
 */
package com.talrotec.tikids.bbt.myBaby.syllabus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.utils.CustomToast;
import com.framework.utils.KBMCLog;
import com.framework.utils.StringUtils;
import com.framework.utils.filemanager.FileManager;
import com.talrotec.tikids.bbt.myBaby.schoolInform.activity.SchoolInformActivity;
import com.talrotec.tikids.bbt.myBaby.syllabus.bean.WeeklyActivitiesSubBean;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.FileDownLoadAsyncTask;
import com.talrotec.tikids.bbt.utils.OpenFiles;
import com.talrotec.tikids.bbt.utils.ScreenManager;
import com.talrotec.tikids.bbt.utils.SpecialBaseActivity;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.dialog.CustomDialog;
import com.talrotec.tikids.bbt.utils.multiplethreaddownloader.downloader.DownloadProgressListener;
import com.talrotec.tikids.bbt.widgets.RoundProgressBar;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.io.IOException;

public class WeeklyActivitiesDetailActivity extends SpecialBaseActivity {
    /**
     * Read from the intent extra "subBean" in ensureUI; it supplies the HTML content, the date and
     * week for the title, and the name, type, path and length fields of both attachments.
     */
    WeeklyActivitiesSubBean subBean;
    private WebView content_webview; // 详情的webview
    private TextView txt_affix_prompt; // 附件提示
    private LinearLayout ll_download; // 第一个下载布局
    private TextView txt_file_length; // 文件大小
    private TextView txt_affix_name; // 带图标和标签的名称
    private TextView txt_file_cancel; // 查看或取消
    private Button btn_file_type_icon; // 后缀格式
    private RoundProgressBar pgb_file_progress; // 进度条

    // 第二个下载布局
    private LinearLayout ll_download_1; // 第二个下载布局
    private TextView txt_file_length_1; // 文件大小
    private TextView txt_affix_name_1; // 带图标和标签的名称
    private TextView txt_file_cancel_1; // 查看或取消
    private Button btn_file_type_icon_1; // 后缀格式
    private RoundProgressBar pgb_file_progress_1; // 进度条

    private RelativeLayout rl_progress; // 进度条根布局
    private RelativeLayout rl_progress_1; // 进度条根布局
    private FileDownLoadAsyncTask downloader; // 文件下载器
    /**
     * Each row's click handler sets this before calling downloadTask, and changeDownLoadView and
     * mHandler use it to pick which row's views to update.
     */
    int currentDownloadTask = 0; // 0:代表第一条下载，1:代表第二条下载
    /**
     * Both are replaced with new instances every time the page reports 100% progress in
     * MyWebChromeClient.
     */
    Handler handler_timer;
    Runnable runnable;

    // 文件类辅助类
    class fileInfo {
        String filePath; // 文件路径
        int size; // 大小
    }

    // 异步消息处理(文件下载)
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 文件下载进度
                    fileInfo fi = (fileInfo) msg.obj;
                    int size = fi.size;

                    // 100 means the download finished and -1 ends it without opening anything;
                    // both switch the row back to its view state and drop the downloader, while
                    // any other value, e.g. 42, shows "42%" on the current row's bar.
                    if (size == 100 || size == -1) {
                        changeDownLoadView(false); // 切换为查看文件
                        cleanDownloader(); // 释放下载资源
                        if (size != -1) {
                            openFile(fi.filePath); // 打开文件
                        }
                    } else {
                        // Progress goes only to the row currentDownloadTask points at; other
                        // values of the field draw nothing.
                        if (currentDownloadTask == 0) {
                            pgb_file_progress.setText(size + "%");
                            pgb_file_progress.setProgress(size);
                        } else if (currentDownloadTask == 1) {
                            pgb_file_progress_1.setText(size + "%");
                            pgb_file_progress_1.setProgress(size);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean useDefaultSetContentView() {
        return false;
    }

    @Override
    public void ensureUI(Bundle savedInstanceState) {
        setContentView(R.layout.weekly_activities_detail);
        content_webview = (WebView) findViewById(R.id.content_webview);
        // 0 is a fully transparent colour, so the layout behind shows through the page.
        content_webview.setBackgroundColor(0); // 设置背景色

        content_webview.getSettings().setDefaultTextEncodingName("utf-8"); // 设置编码
        content_webview.getSettings().setAllowFileAccess(true); // 设置可以访问文件
        content_webview.setVerticalScrollBarEnabled(false); // 隐藏垂直滚动条
        content_webview.setHorizontalScrollBarEnabled(false); // 隐藏水平滚动条

        txt_affix_prompt = (TextView) findViewById(R.id.txt_affix_prompt);
        ll_download = (LinearLayout) findViewById(R.id.ll_download);
        // Both attachment rows start hidden and only appear after the page finishes loading.
        ll_download.setVisibility(View.GONE);
        btn_file_type_icon = (Button) findViewById(R.id.btn_file_type_icon);
        txt_affix_name = (TextView) findViewById(R.id.txt_affix_name);
        txt_file_cancel = (TextView) findViewById(R.id.txt_file_cancel);
        txt_file_length = (TextView) findViewById(R.id.txt_file_length);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        pgb_file_progress = (RoundProgressBar) findViewById(R.id.pgb_file_progress);

        // 第二个Item
        ll_download_1 = (LinearLayout) findViewById(R.id.ll_download_1);
        ll_download_1.setVisibility(View.GONE);
        btn_file_type_icon_1 = (Button) findViewById(R.id.btn_file_type_icon_1);
        txt_affix_name_1 = (TextView) findViewById(R.id.txt_affix_name_1);
        txt_file_cancel_1 = (TextView) findViewById(R.id.txt_file_cancel_1);
        txt_file_length_1 = (TextView) findViewById(R.id.txt_file_length_1);
        rl_progress_1 = (RelativeLayout) findViewById(R.id.rl_progress_1);
        pgb_file_progress_1 = (RoundProgressBar) findViewById(R.id.pgb_file_progress_1);
        subBean = (WeeklyActivitiesSubBean) getIntent().getSerializableExtra(
                "subBean");
        // With no bean there is nothing to show, so the activity closes and returns before
        // anything below reads subBean.
        if (subBean == null) {
            WeeklyActivitiesDetailActivity.this.finish();
            return;
        }
        // The weekday text comes from weekMap keyed by the week number as a string, e.g. week 3
        // looks up "3", and is appended to the date.
        this.setTitle(subBean.date
                + CacheManagerApp.weekMap.get("" + subBean.week)); // 标题

        // The null base URL and history URL render the stored HTML string directly as UTF-8 text.
        content_webview.loadDataWithBaseURL(null, subBean.content, "text/html",
                "UTF-8", null); // 设置内容
        content_webview.setWebChromeClient(new MyWebChromeClient());
        ScreenManager.getScreenManager().pushActivity(this);

        controlDownload();
    }

    // 控制文件下载
    private void controlDownload() {
        // When a download is running, the tap cancels it and resets the row that was downloading,
        // because currentDownloadTask still names that row. If that was row 0, the tap ends there
        // as a cancel; otherwise it falls through and starts row 0's download.
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloader != null && !downloader.getExited()) {
                    // 取消下载
                    txt_file_cancel.setText(getString(R.string.affix_file_cancel));
                    downloader.exit();
                    downloader = null;
                    changeDownLoadView(false); // 切换为查看文件
                    if (currentDownloadTask == 0)
                        return;
                }
                currentDownloadTask = 0;
                downloadTask(subBean.affixPathName, subBean.affixFileName,
                        subBean.affixFileType, subBean.affixLength);
            }
        });

        // Mirrors the first row, using the second set of attachment fields and returning early
        // only when row 1's own download was cancelled.
        ll_download_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloader != null && !downloader.getExited()) {
                    // 取消下载
                    txt_file_cancel_1.setText(getString(R.string.affix_file_cancel));
                    downloader.exit();
                    downloader = null;
                    changeDownLoadView(false); // 切换为查看文件
                    if (currentDownloadTask == 1)
                        return;
                }
                currentDownloadTask = 1;
                downloadTask(subBean.affixPathName2, subBean.affixFileName2,
                        subBean.affixFileType2, subBean.affixLength2);
            }
        });

    }

    // 打开文件
    private boolean isOpenFileing = false; // 是否正在打开文件

    /**
     * isOpenFileing records whether OpenFiles reported launching a viewer; onResume clears it
     * again.
     */
    private void openFile(String filePath) {
        OpenFiles of = new OpenFiles();
        boolean isSuccessed = of.openfile(this, new File(filePath));
        isOpenFileing = isSuccessed;
    }

    // 切换下载布局视图
    private void changeDownLoadView(boolean isShow) {
        if (currentDownloadTask == 0) {
            changeStatus(isShow, btn_file_type_icon, pgb_file_progress,
                    txt_file_cancel);
        } else if (currentDownloadTask == 1) {
            changeStatus(isShow, btn_file_type_icon_1, pgb_file_progress_1,
                    txt_file_cancel_1);
        }
    }

    /**
     * The parameters hide the row-0 fields of the same names, so this works on whichever row's
     * views changeDownLoadView passes in.
     */
    private void changeStatus(boolean isShow, Button btn_file_type_icon,
                              RoundProgressBar pgb_file_progress, TextView txt_file_cancel) {

        // In progress mode the type button is hidden behind the bar and the label offers cancel;
        // otherwise the bar is hidden and the label offers view.
        if (isShow)// 显示进度
        {
            btn_file_type_icon.setVisibility(View.INVISIBLE);
            pgb_file_progress.setVisibility(View.VISIBLE);
            txt_file_cancel.setText(getString(R.string.affix_file_cancel));
        } else {
            pgb_file_progress.setVisibility(View.INVISIBLE);
            btn_file_type_icon.setVisibility(View.VISIBLE);
            txt_file_cancel.setText(getString(R.string.affix_file_view));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so the flag covers only the time a viewer opened from here is
        // in front.
        isOpenFileing = false;
    }

    @Override
    protected void applicationDidEnterForeground() {

    }

    @Override
    protected void applicationDidEnterBackground() {
        // While a viewer opened by this screen is in front, going to the background leaves
        // SchoolInformActivity.isForeground as it is.
        if (!isOpenFileing) // 没有打开文件
            SchoolInformActivity.isForeground = false;
    }

    // 取消文件下载
    private void cleanDownloader() {
        // Used at the end of a download and in onDestroy; once downloader is null, a second call
        // does nothing.
        if (downloader != null) {
            downloader.exit();
            downloader = null;
            changeDownLoadView(false); // 切换为查看文件
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any running download before the activity is torn down.
        cleanDownloader();
        super.onDestroy();
    }

    /**
     * 下载文件
     */
    public void downloadTask(String affixPathName, String affixFileName,
                             String affixFileType, String strAffixLength) {

        // Example: path name "abc", type ".pdf" and file name "plan" give fileUuid "abc.pdf", a
        // saved name "planabc.pdf" and a URL of FTP_FILE_URL plus commonPath plus "abc.pdf".
        String fileUuid = affixPathName + affixFileType;
        final String fileName = affixFileName + affixPathName + affixFileType; // 文件名
        final String downloadUrl = CacheManagerApp.FTP_FILE_URL + subBean.commonPath
                + fileUuid; // 下载地址（网络URL）
        final File fileSaveDir = new File(CacheManagerApp.FOLDER_SCHOOL_INFORM);// 下载存储路径
        final fileInfo fi = new fileInfo();
        // The local path is built by string concatenation, so it lands inside the folder only when
        // FOLDER_SCHOOL_INFORM ends with a separator; the check below rejects the path otherwise.
        fi.filePath = CacheManagerApp.FOLDER_SCHOOL_INFORM + fileName; // 打开文件的路径
        File fileList = new File(fi.filePath);
        // Both the concatenated path and the File built from folder and name must resolve inside
        // the save folder; a name whose ".." or separators lead elsewhere gets a failure toast and
        // no download.
        if (!isInsideFolder(fileSaveDir, fileList)
                || !isInsideFolder(fileSaveDir, new File(fileSaveDir, fileName))) {
            new CustomToast(this)
                    .show(getString(R.string.affix_file_download_fail));
            return;
        }
        // A file that is already saved is opened at once, with no network request.
        if (fileList.exists()) {
            openFile(fi.filePath);
        } else {
            // Off Wi-Fi, the download waits for the dialog, whose message shows the attachment
            // size.
            if (!Utils.checkWifi(this)) { // 不是wifi环境需要询问用户是否继续
                int affixLength = 0;
                try {
                    Integer.valueOf(strAffixLength);
                } catch (Exception e) {
                }

                if (affixLength >= 0) {
                    // formatFromSize turns the byte count into readable text for the
                    // network_flow_alert message.
                    String length = FileManager
                            .formatFromSize(Long.valueOf(strAffixLength));
                    CustomDialog.showCustomDialog(this, "", String.format(
                            getString(R.string.network_flow_alert), length), "",
                            getString(R.string.dialog_ok),
                            getString(R.string.dialog_cancle), false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Runs from the dialog's listener: the row switches to
                                    // progress first, then the task is built and started.
                                    changeDownLoadView(true); // 切换为进度显示
                                    try {
                                        downloader = new FileDownLoadAsyncTask(
                                                WeeklyActivitiesDetailActivity.this,
                                                downloadUrl, fileName, fileSaveDir, 1,
                                                new DownloadProgressListener() {
                                                    @Override
                                                    public void onDownloadSize(int size) {
                                                        KBMCLog.d("DownloadProgressListener="
                                                                + size);
                                                        // Progress is passed to mHandler instead of changing
                                                        // views in this callback, so the bar is updated on
                                                        // the handler's thread.
                                                        Message msg = Message
                                                                .obtain();
                                                        msg.what = 1;
                                                        // Each message carries its own size to
                                                        // handleMessage.
                                                        fileInfo info = new fileInfo();
                                                        info.filePath = fi.filePath;
                                                        info.size = size;
                                                        msg.obj = info;
                                                        mHandler.sendMessage(msg);
                                                    }
                                                });
                                        downloader
                                                .execute(new Void[]{});
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        KBMCLog.d("DownloadProgressListener= -1"
                                                + getString(R.string.affix_file_download_fail));
                                        changeDownLoadView(false); // 切换为查看文件
                                        new CustomToast(
                                                WeeklyActivitiesDetailActivity.this)
                                                .show(getString(R.string.affix_file_download_fail));
                                    }
                                }
                            });
                }
            } else {
                // On Wi-Fi the download starts at once without asking.
                changeDownLoadView(true); // 切换为进度显示
                try {
                    downloader = new FileDownLoadAsyncTask(this, downloadUrl,
                            fileName, fileSaveDir, 1,
                            new DownloadProgressListener() {
                                @Override
                                public void onDownloadSize(int size) {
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
                    downloader.execute(new Void[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    KBMCLog.d("DownloadProgressListener= -1"
                            + getString(R.string.affix_file_download_fail));
                    changeDownLoadView(false); // 切换为查看文件
                    new CustomToast(this)
                            .show(getString(R.string.affix_file_download_fail));
                }
            }
        }
    }


    // 判断文件是否位于指定目录之内
    private boolean isInsideFolder(File folder, File file) {
        // Canonical paths resolve ".." and links before comparing. The added separator keeps a
        // sibling such as "/x/inform2/a" from passing as inside "/x/inform", and an IOException
        // counts as outside.
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // 返回文件名的扩展名
    private String getExtName(String fldName) {
        // Examples: ".pdf" gives "PDF", "doc" gives "DOC" and null gives "UNDEFINED"; the result
        // is the text on the row's type button.
        if (fldName == null) {
            fldName = "Undefined";
        } else if (fldName.startsWith(".")) {
            fldName = fldName.substring(1);
        }
        return fldName.toUpperCase();
    }

    /*
     * 获取附件标题的显示内容（HTML格式）
     */
    private Spanned getDownLoadTitle(String title, String fileSize) {

        long file_length = Long.valueOf(fileSize).longValue(); // 文件大小
        String affixTitle = title; // 标题

        // The title is put in a no-wrap div with a blue font tag, and Html.fromHtml turns the
        // markup into a Spanned for the row's TextView.
        String content = "<html><body>" + // 文件名
                "<div style=\"white-space:nowrap;word-break: break-all;\" >"
                + "<font color=\"#008ccf\">"
                + affixTitle
                + "<font color=\"#838280\">"
                + "</div>" + "</body></html>";

        return Html.fromHtml(content);
    }

    /**
     * Waits for the page to finish loading before filling and showing the attachment rows.
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Each report of 100 schedules a fill 500 ms later on a new Handler; repeated runs
            // just write the same values again.
            if (newProgress == 100) {
                handler_timer = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Row 0 is shown only for a non-blank first name, and row 1 is set
                        // INVISIBLE there so that it keeps its space until the second check
                        // decides whether to show it.
                        if (StringUtils.isNotBlank(subBean.affixFileName)) {
                            ll_download.setVisibility(View.VISIBLE);
                            ll_download_1.setVisibility(View.INVISIBLE);
                            btn_file_type_icon
                                    .setText(getExtName(subBean.affixFileType));
                            txt_file_length.setText(FileManager
                                    .formatFromSize(Long
                                            .valueOf(subBean.affixLength)));
                            txt_affix_name.setText(getDownLoadTitle(
                                    subBean.affixFileName, subBean.affixLength));
                        }
                        if (StringUtils.isNotBlank(subBean.affixFileName2)) {
                            ll_download_1.setVisibility(View.VISIBLE);
                            btn_file_type_icon_1
                                    .setText(getExtName(subBean.affixFileType2));
                            txt_file_length_1.setText(FileManager
                                    .formatFromSize(Long
                                            .valueOf(subBean.affixLength2)));
                            txt_affix_name_1.setText(getDownLoadTitle(
                                    subBean.affixFileName2, subBean.affixLength2));
                        }
                    }
                };
                handler_timer.postDelayed(runnable, 500);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * These base-class hooks have no work here; everything this screen shows comes from the bean
     * read in ensureUI.
     */
    @Override
    public void fillData() {

    }

    @Override
    public void loadData(Intent intent) {

    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void refreshUI(Object obj) {

    }


}
