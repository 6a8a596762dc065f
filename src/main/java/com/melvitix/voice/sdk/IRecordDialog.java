/*
 * Pairs a Dialog with the listener that receives its voice level changes.
 */
package com.melvitix.voice.sdk;

import android.app.Dialog;

public interface IRecordDialog {
	public Dialog getDialog();
	public IVoiceValueChangedListener getVoiceValueChangedListener();
}
