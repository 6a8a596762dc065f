package com.talrotec.tikids.bbt.myBaby.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The recording time label of the camera screen, inflated from its layout.
 */
public class RotateTextView extends TextView {

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
