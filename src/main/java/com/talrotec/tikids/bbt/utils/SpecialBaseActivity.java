/*
 * Detects when a group of activities moves to the foreground or background by counting started
 * activities in static, process-wide state shared by every subclass. onStart increments the count
 * for the subclass's group key and calls applicationDidEnterForeground when the count becomes 1.
 * onStop decrements it and calls applicationDidEnterBackground when it reaches 0. The history-list
 * hooks inherited from the parent activity are stubbed out with null returns and empty bodies.
 */
package com.talrotec.tikids.bbt.utils;

import com.framework.model.AbstractModel;
import com.framework.network.NetTask;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.activity.AppHistoryAbstractActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按分组统计已启动的Activity数，用于判断进入前台/后台
 */

public abstract class SpecialBaseActivity extends AppHistoryAbstractActivity {
	@Override
	public boolean useDefaultSetContentView() {
		return true;
	}

	/**
	 * Subclasses that return a different key are counted in their own bucket, so each group gets
	 * its own foreground and background events.
	 */
	protected String getActivityGroupKey() {
		return "ActivityGroup";
	}

	/**
	 * Counts started activities across all groups, alongside the per-group map.
	 */
	private static long startedActivityCount = 0;
	private static HashMap<String, Long> startedActivityGroups = new HashMap<String, Long>();

	/**
	 * 进入后台
	 */
	protected abstract void applicationDidEnterBackground();

	@Override
	protected void onStart() {
		super.onStart();
		startedActivityCount++;

		Long tmpCount = startedActivityGroups.get(getActivityGroupKey());
		if (null == tmpCount) {
			tmpCount = 0l;
		}
		tmpCount += 1l;

		startedActivityGroups.put(getActivityGroupKey(), tmpCount);
		if (1 == tmpCount) {
			applicationDidEnterForeground();
		}
	}

	/**
	 * 恢复前台
	 */
	protected abstract void applicationDidEnterForeground();

	@Override
	protected void onStop() {
		super.onStop();
		startedActivityCount--;

		// Unboxing requires that onStart already stored an entry for this key, which the normal
		// start-before-stop lifecycle provides.
		long tmpCount = startedActivityGroups.get(getActivityGroupKey());
		tmpCount -= 1;

		startedActivityGroups.put(getActivityGroupKey(), tmpCount);
		if (0 == tmpCount) {
			applicationDidEnterBackground();
		}
	}

	@Override
	protected void initSubItemData(List remoteFirstDataList) {
		
	}

	@Override
	protected String getLastTimeFiledName() {
		return null;
	}

	@Override
	protected String getLastTimeValue(AbstractModel mModel) {
		return null;
	}

	@Override
	protected AbstractModel getListItemModel() {
		return null;
	}

	@Override
	protected AppProtocal getHistoryProtocal() {
		return null;
	}

	@Override
	protected Map getHistoryProtocalMap() {
		return null;
	}

	@Override
	protected AppProtocal getNewProtocal() {
		return null;
	}

	@Override
	protected Map getNewProtocalMap() {
		return null;
	}

	@Override
	protected void onResponseCallback(NetTask task, Object obj) {
		
	}

	@Override
	protected void onResopnseFinishedCallback(int what, Object obj) {
		
	}
}
