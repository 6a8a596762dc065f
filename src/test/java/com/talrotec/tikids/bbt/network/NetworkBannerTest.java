/*
 * Robolectric test of the connection banner on ExpirationTimeActivity and of the network type
 * stored in CacheManager. AppCase's network switches the connection, with -1 leaving none: the
 * banner follows it, a request error shows a message in the banner for three seconds, and after
 * the activity is destroyed the stored type still follows the connection through the manifest
 * receiver.
 */
package com.talrotec.tikids.bbt.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.AppCase;
import com.talrotec.tikids.bbt.setting.act.ExpirationTimeActivity;
import com.talrotec.tikids.unicom.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.time.Duration;

public class NetworkBannerTest extends AppCase {
	@Test
	public void bannerFollowsTheConnectionAndShowsRequestErrors() throws Exception {
		// setup takes the activity through create, start and resume before the banner is read, and
		// starts with the banner hidden.
		ActivityController<ExpirationTimeActivity> c = Robolectric.buildActivity(ExpirationTimeActivity.class).setup();
		View banner = c.get().findViewById(R.id.ll_pm);
		assertEquals(View.GONE, banner.getVisibility());
		// With no connection the banner shows and the stored type is 0; on Wi-Fi it hides and the
		// stored type is 1.
		network(-1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(0, CacheManager.getInstance().getNetworkType());
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(1, CacheManager.getInstance().getNetworkType());

		// a timed-out request shows its message in the banner for 3 s
		c.get().handleResopnseCodeErr(-1, "网络不给力");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("连接超时,请稍后重试!", ((TextView) c.get().findViewById(R.id.txt_pm)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, banner.getVisibility());

		// with no screen in front, the manifest's NetworkBroadcast still keeps the network type
		c.pause().stop().destroy();
		network(-1);
		assertEquals(0, CacheManager.getInstance().getNetworkType());
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(1, CacheManager.getInstance().getNetworkType());
	}
}
