/*
 * Hooks an implementer receives when playback begins, continues and ends.
 */
package com.melvitix.voice.sdk;

public interface IPlayBackCallback {

	abstract void playBackBegin();

	abstract void playBacking();

	abstract void playBackEnd();

}
