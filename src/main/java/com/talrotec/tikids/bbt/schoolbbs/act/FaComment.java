/*
 * Screen for writing a comment on a post. Tapping the title button sends the typed text together
 * with the post uuid from the "fdUuId" extra through FaCommentProtocal, and closes the screen
 * without waiting. When the response arrives, a broadcast with action "data" carries the uuid to
 * any listener.
 */
package com.talrotec.tikids.bbt.schoolbbs.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.activity.AbstractActivity;
import com.framework.network.NetTask;
import com.talrotec.tikids.bbt.schoolbbs.protocal.FaCommentProtocal;
import com.talrotec.tikids.unicom.R;

import java.util.HashMap;

public class FaComment extends AbstractActivity implements OnClickListener {

    /**
     * Set on each click; the response callback reads it from here when it builds the broadcast.
     */
    private String stringExtra;

    @Override
    public void ensureUI(Bundle savedInstanceState) {
        this.setContentView(R.layout.fapinglun);
        Button tiwen = (Button) findViewById(R.id.title_btn_right);
        ImageView img = (ImageView) findViewById(R.id.refresh_image);
        img.setVisibility(View.GONE);
        tiwen.setVisibility(View.VISIBLE);
        tiwen.setText(getResources().getString(R.string.fasong));
        TextView titlename = (TextView) findViewById(R.id.title_name);
        titlename.setText(getResources().getString(R.string.pinglun));

        tiwen.setOnClickListener(this);

    }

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
    public void refreshUI(Object data) {

    }

    public void onClick(View v) {
        Intent intent = getIntent();
        stringExtra = intent.getStringExtra("fdUuId");

        EditText findViewById = (EditText) findViewById(R.id.facomment);

        FaCommentProtocal tzpro = new FaCommentProtocal();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The text is sent as typed, and an empty string is not rejected.
        map.put("fdContent", findViewById.getText().toString());
        map.put("fdTopicId", stringExtra);
        NetTask task = new NetTask(tzpro, map) {

            @Override
            protected void onResponse(NetTask netTask, Object data) {
                Intent intent1 = new Intent();
                // Listeners for the "data" action receive the post uuid, so they can reload that
                // post's comments.
                intent1.setAction("data");
                intent1.putExtra("uuid", stringExtra);
                sendBroadcast(intent1);
            }

        };
        sendTask(task, false);

        // finish runs right after the task is queued, so the screen closes before the response;
        // the broadcast is the only sign that the send succeeded.
        this.finish();

    }
}
