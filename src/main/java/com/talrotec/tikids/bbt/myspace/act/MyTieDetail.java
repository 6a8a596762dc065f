/*
 * Shows one of the user's own posts from the launching intent's extras (content, date, count,
 * image URL and post id), together with the cached user's nickname and a head image read from
 * local storage. The post image loads asynchronously unless the path equals the school URL
 * followed by "//", which hides the image view. Tapping the image opens a zoom screen with the URL
 * and its derived local path; tapping the touch area opens the comment screen for the post id. All
 * the work happens in ensureUI; the other hooks are empty.
 */
package com.talrotec.tikids.bbt.myspace.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.activity.AbstractActivity;
import com.framework.utils.AsyncGetSimpleCacheImageTask;
import com.framework.utils.CacheManager;
import com.framework.utils.IImageCallBack;
import com.talrotec.tikids.bbt.MyInfoBean;
import com.talrotec.tikids.bbt.schoolbbs.act.Comment;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.imageZoom.ImageViewZoomActivity;
import com.talrotec.tikids.unicom.R;

/**
 * 我的帖子界面
 */
public class MyTieDetail extends AbstractActivity
{
    
    /**
     * Read from the extra key "fduuis11"; used as the image load key and passed on to Comment as
     * "fdUuId".
     */
    private String fdUuid;
    
    /**
     * Image URL from the "imgpath" extra; it must be non-null, because equals is called on it
     * below.
     */
    private String path;
    
    /**
     * Kept as a field so the image callback and the click listener can reach it.
     */
    private ImageView imgpic;
    
    @Override
    public void ensureUI(Bundle savedInstanceState)
    {
        setContentView(R.layout.mycommentdetail);
        Button tiwen = (Button) findViewById(R.id.title_btn_right);
        tiwen.setBackgroundResource(R.drawable.fapinglun);
        tiwen.setVisibility(View.GONE);
        TextView titlename = (TextView) findViewById(R.id.title_name);
        titlename.setText(getResources().getString(R.string.wodehuati));
        View refresh = findViewById(R.id.refresh_image);
        refresh.setVisibility(View.GONE);
        ImageView img = (ImageView) findViewById(R.id.mycomdetalpic);
        imgpic = (ImageView) findViewById(R.id.myfdiamge);
        TextView name = (TextView) findViewById(R.id.mycomdetalname);
        TextView content = (TextView) findViewById(R.id.mycomdetalcontent);
        TextView time = (TextView) findViewById(R.id.mycomdetaltime);
        TextView count = (TextView) findViewById(R.id.mycomdetalcishu);
        RelativeLayout touch = (RelativeLayout) findViewById(R.id.mytouch);
        Intent intent = getIntent();
        path = intent.getStringExtra("imgpath");
        fdUuid = intent.getStringExtra("fduuis11");
        // Falls back to -1 when the extra is missing, which then shows as "-1".
        int counts = intent.getIntExtra("conutn", -1);
        // When no user bean is cached the name keeps its layout default.
        MyInfoBean info = (MyInfoBean) CacheManager.getInstance().getUserBean();
        if (info != null)
        {
            name.setText(info.nickname);
        }
        String imgPath = CacheManagerApp.FILE_PATH + CacheManagerApp.HEAD_IMAGE_NAME;
        // A null bitmap, such as when the file is absent, leaves the layout's default image.
        Bitmap bitmap = Utils.getImageFromSD(imgPath);
        if (bitmap != null)
        {
            img.setImageBitmap(bitmap);
        }
        content.setText(intent.getStringExtra("content"));
        time.setText(intent.getStringExtra("date"));
        // Concatenating with "" makes text; passing the int alone to setText would be read as a
        // string resource id.
        count.setText("" + counts);
        
        // The school URL plus "//" is treated as "no image" and hides the picture.
        if (path.equals(CacheManagerApp.SHOOLE_URL + "//"))
        {
            imgpic.setVisibility(View.GONE);
        }
        else
        {
            imgpic.setVisibility(View.VISIBLE);
            AsyncGetSimpleCacheImageTask aatImg = new AsyncGetSimpleCacheImageTask(fdUuid,
                    new IImageCallBack()
                    {
                        @Override
                        public void imageLoaded(String key, Bitmap bitmap)
                        {
                            // Set without a tag check, since this screen has only one post image
                            // view.
                            imgpic.setImageBitmap(bitmap);
                        }
                    });
            aatImg.setImagePathToGlobal();
            aatImg.execute(path);
        }
        // Attached in both branches; a view that is GONE receives no taps, so this only acts when
        // an image is shown.
        imgpic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                // The zoom screen loads the URL and gets the local file path derived from it.
                String imgpath = CacheManagerApp.getFilePathByUrl(path, true, "", false);
                intent.putExtra("pathName", imgpath);
                intent.putExtra("imageUrl", path);
                intent.setClass(MyTieDetail.this, ImageViewZoomActivity.class);
                startActivity(intent);
            }
        });
        
        touch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the comment screen for this post, keyed by fdUuid.
                Intent intent1 = new Intent(MyTieDetail.this, Comment.class);
                intent1.putExtra("fdUuId", fdUuid);
                startActivity(intent1);
            }
        });
    }
    
    /**
     * Empty, as are the hooks below; this screen needs no separate loading or refresh step.
     */
    @Override
    public void fillData()
    {
    }
    
    @Override
    public void refreshUI()
    {
    }
    
    @Override
    public void refreshUI(Object data)
    {
    }
    
    @Override
    public void loadData(Intent arg0)
    {
    }
    
}
