/*
 * Single-method listener that receives a changed voice value as a double.
 */
package com.melvitix.voice.sdk;

public interface IVoiceValueChangedListener {
	public void voiceValueChanged(double v);
}
