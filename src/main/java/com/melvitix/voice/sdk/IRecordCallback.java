/*
 * Recording events: level updates, cancel, start, and end with file path and seconds.
 */
package com.melvitix.voice.sdk;

public interface IRecordCallback{
	void recording(double volume);
	void recordCancel();
	void recordBegin();
	void recordEnd(String path,int seconds);
}
