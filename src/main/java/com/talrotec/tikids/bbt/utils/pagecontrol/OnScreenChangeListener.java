/*
 * Callback that reports the current screen index and the total screen count.
 */
package com.talrotec.tikids.bbt.utils.pagecontrol;

public interface OnScreenChangeListener {

	void onScreenChange(int currentIndex, int totalScreen);

}
