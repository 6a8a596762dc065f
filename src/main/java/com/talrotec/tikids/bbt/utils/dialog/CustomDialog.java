/*
 * Builds and shows a non-cancelable alert dialog from the custom_dialog layout, filling a title
 * area, a three-part message and one or two buttons. showCustomDialog stores the views it looks up
 * in static fields, so each call overwrites the views of the previous dialog, and callers that use
 * dialog_title or dialog_alert_icon after a call reach the most recently shown dialog. The OK
 * button runs the caller's listener, when one is given, before dismissing; Cancel only dismisses.
 */
package com.talrotec.tikids.bbt.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotec.tikids.unicom.R;

public class CustomDialog {
	
	static Button btn_ok;
	
	static Button btn_cancel;
	
	public static TextView dialog_title;
	
	public static ImageView dialog_alert_icon;
	
	static TextView tv_alertdialog_text_left;
	
	static TextView tv_alertdialog_text;
	
	static TextView tv_alertdialog_text_right;
	
	
	public static void showCustomDialog(Context context,
			String message_left, String message_text, String message_right,
			String btn_ok_text, String btn_cancel_text, boolean only_btn_ok,
			final View.OnClickListener onClickListener){
		
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCancelable(false);
		// Showing first lets the AlertDialog build its own content, which the setContentView below
		// then replaces with the custom layout.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		View view=View.inflate(context,R.layout.custom_dialog, null);
		window.setContentView(view);
		
		dialog_title = (TextView) window.findViewById(R.id.dialog_title);
		dialog_alert_icon = (ImageView) window.findViewById(R.id.dialog_alert_icon);
		
		btn_ok = (Button) window.findViewById(R.id.btn_ok);
		btn_ok.setText(btn_ok_text);
		
		btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_cancel.setText(btn_cancel_text);
		
		// GONE rather than INVISIBLE, so the hidden Cancel button takes no layout space.
		if(only_btn_ok){
			btn_cancel.setVisibility(View.GONE);
		}
		
		tv_alertdialog_text_left = (TextView) view.findViewById(R.id.tv_alertdialog_text_left);
		tv_alertdialog_text = (TextView) view.findViewById(R.id.tv_alertdialog_text);
		tv_alertdialog_text_right = (TextView) view.findViewById(R.id.tv_alertdialog_text_right);
		tv_alertdialog_text_left.setText(message_left);
		
		// The middle text turns red only when both side texts are non-empty; message_left and
		// message_right must not be null, since equals is called on them.
		if((!message_left.equals("")) && (!message_right.equals("")))
			tv_alertdialog_text.setTextColor(Color.RED);
		
		tv_alertdialog_text.setText(message_text);
		tv_alertdialog_text_right.setText(message_right);
		
		// The caller's listener receives the OK button as its view, and the dialog closes after it
		// returns.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null)
					onClickListener.onClick(v);
				alertDialog.dismiss();
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
	}
	
}
