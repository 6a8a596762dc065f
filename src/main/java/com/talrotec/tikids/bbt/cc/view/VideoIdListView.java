/*
 * Builds a fixed list row with a single-line black text label on the left and a 25dp square icon
 * on the right, both centred vertically, in a row at least 48dp tall.
 */
package com.talrotec.tikids.bbt.cc.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotec.tikids.bbt.cc.ParamsUtil;

public class VideoIdListView extends RelativeLayout {
    private final int VIDEOIDVIEW_ID = 5000001;
    private TextView videoIdView;
    private ImageView imageView;

    public VideoIdListView(Context context, String string, int rid) {
        super(context);
        videoIdView = new TextView(context);
        videoIdView.setText(string);
        videoIdView.setId(VIDEOIDVIEW_ID);
        videoIdView.setTextSize(16);
        videoIdView.setTextColor(Color.BLACK);
        videoIdView.setPadding(0, 10, 0, 0);
        videoIdView.setSingleLine();
        imageView = new ImageView(context);
        imageView.setImageResource(rid);
        imageView.setPadding(0, 10, 10, 0);
        LayoutParams textLayoutparam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutparam.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(videoIdView, textLayoutparam);
        // The icon is sized in dp and converted to pixels with ParamsUtil.dpToPx, while the
        // paddings set here are raw pixel values and so look different on different screen
        // densities.
        LayoutParams imageLayoutparam = new LayoutParams(ParamsUtil.dpToPx(context, 25), ParamsUtil.dpToPx(context, 25));
        imageLayoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageLayoutparam.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(imageView, imageLayoutparam);
        setMinimumHeight(ParamsUtil.dpToPx(context, 48));
        setPadding(10, 10, 10, 10);
    }
}
