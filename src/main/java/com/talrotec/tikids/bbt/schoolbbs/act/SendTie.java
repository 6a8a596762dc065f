/*
 * Screen for writing a new forum topic, where the user types text, may attach one picture, and
 * presses the right title button to send. onActivityResult turns the chosen picture into a string
 * in bitmapToString. onClick then puts that string into the FaTieProtocal request together with
 * the text and the board flag from the launching intent. When the post's response arrives, a
 * TieZiProtocal request for the same board follows, but the screen closes as soon as the first
 * request is queued.
 */
package com.talrotec.tikids.bbt.schoolbbs.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.schoolbbs.protocal.FaTieProtocal;
import com.talrotec.tikids.bbt.schoolbbs.protocal.TieZiProtocal;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.VideoUtils;
import com.talrotec.tikids.unicom.R;

import java.util.HashMap;

/**
 * 发表帖子
 */
public class SendTie extends AbstractActivity implements android.view.View.OnClickListener
{
    private TextView titlename;

    private ImageView iv;

    private EditText content;

    private String contentdetail;

    private Bitmap bm = null;

    /**
     * Picture attachment as made by Utils.bitmapToString. It is null until an image result
     * arrives, and set to an empty string when the image step returns no data.
     */
    private String bitmapToString;

    /**
     * Board selector from the intent extra biaoji. The values 0 and 1 pick the two title strings,
     * and the same value is sent as fdType. A missing extra leaves -1, so no title is set and -1
     * is sent.
     */
    private int flag = 0;
    
    private byte [] mContent;

    @Override
    public void ensureUI(Bundle savedInstanceState)
    {
        setContentView(R.layout.fatie);
        Button tiwen = (Button) findViewById(R.id.title_btn_right);
        tiwen.setText(getResources().getString(R.string.fasong));
        this.findViewById(R.id.refresh_image).setVisibility( View.GONE);
        tiwen.setVisibility(View.VISIBLE);
        titlename = (TextView) findViewById(R.id.title_name);

        flag = getIntent().getIntExtra("biaoji", -1);
        if (flag == 0)
        {
            titlename.setText(getResources().getString(R.string.xiaoyuanfatie));
        }
        else if (flag == 1)
        {
            titlename.setText(getResources().getString(R.string.banjifatie));
        }

        Button bendi = (Button) findViewById(R.id.bendi);
        Button xiangji = (Button) findViewById(R.id.xiangji);
        content = (EditText) findViewById(R.id.tiezicontent);
        iv = (ImageView) findViewById(R.id.tupianpaishe);

        tiwen.setOnClickListener(this);
        bendi.setOnClickListener(this);
        xiangji.setOnClickListener(this);
    }

    @Override
    public void refreshUI(Object data)
    {

    }

    @Override
    public void refreshUI()
    {

    }

    @Override
    public void loadData(Intent data)
    {

    }

    @Override
    public void fillData()
    {

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.bendi:
            VideoUtils.start(this, 3);
            break;
        case R.id.xiangji:// 拍摄
            VideoUtils.start(this, 1);
            break;
        case R.id.title_btn_right:
            contentdetail = content.getText().toString();
            // Only non-blank text is posted; otherwise a toast asks for content and the screen
            // stays open.
            if (StringUtils.isNotBlank(contentdetail))
            {
                FaTieProtocal fapro = new FaTieProtocal();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("fdTitle", getResources().getString(R.string.haizi));
                map.put("fdContent", contentdetail);
                // flag is boxed to Integer here, which FaTieProtocal.packData needs because it
                // casts fdType with (Integer). tag goes as text for the same reason.
                map.put("fdType", flag);
                map.put("fileData", bitmapToString);
                map.put("fileName", "a.jpg");
                map.put("tag", flag + "");
                NetTask task = new NetTask(fapro, map)
                {
                    @Override
                    protected void onResponse(NetTask netTask, Object data)
                    {
                        // After the post's response, the first list of the same board is
                        // requested. This handler is empty, so its only effect is
                        // TieZiProtocal.parseData storing the returned topics and sync time in the
                        // local cache.
                        TieZiProtocal tzpro = new TieZiProtocal();
                        HashMap<String, Object> map1 = new HashMap<String, Object>();
                        map1.put("reqPageNo", 0);
                        map1.put("reqPageCount", 0);
                        map1.put("fdType", SendTie.this.flag);
                        NetTask task1 = new NetTask(tzpro, map1)
                        {
                            @Override
                            protected void onResponse(NetTask task, Object result)
                            {

                            }
                        };
                        SendTie.this.sendTask(task1, false);
                    };
                };
                sendTask(task, false);

                // The activity closes right after queuing the post, without waiting for the
                // response. The nested handlers reach its fields through SendTie.this.
                finish();
            }
            else
            {
                showToast(getResources().getString(R.string.tianxieneirong), Toast.LENGTH_SHORT);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 400 and 100 both hand an image URI to VideoUtils.startPhotoZoom: 400 takes it from
        // the returned intent, 100 from VideoUtils.fileUri. Code 500 carries the final picture,
        // which is shown and converted to a string.
        switch (requestCode)
        {
        case 400:
            if(data!=null)
            VideoUtils.startPhotoZoom(this, data.getData());
            break;
        case 100:// 拍摄照片
            VideoUtils.startPhotoZoom(this, VideoUtils.fileUri);
            break;
        case 500:// 设置图片
            if (data != null)
            {
                Bitmap bitmap = VideoUtils.getPicToView(data);
                iv.setImageBitmap(bitmap);
                // 图片转换为字符串
                bitmapToString = Utils.bitmapToString(bitmap);
            }
            else
            {
                bitmapToString = "";
               
            }
            break;
        default:
            break;
        }
    }

}
