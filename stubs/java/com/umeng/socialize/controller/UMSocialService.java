// Stand-in for the old Umeng social SDK's UMSocialService (com.umeng.socialize.controller), with only
// the members the app calls. Its share panel lists the config's custom platforms and hands the one
// the user picks to that platform's click listener. The built-in platforms (QZone, Weibo, Renren...)
// need their sign-in services, which are not rebuilt, so their contents are only kept; share
// statistics are accepted and dropped.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.List;

public class UMSocialService {
	private final SocializeEntity entity = new SocializeEntity();
	private SocializeConfig config = new SocializeConfig();

	public SocializeEntity getEntity() {
		return entity;
	}

	public void initEntity(Context context, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		entity.mInitialized = true;
		listener.onComplete(200, entity);
	}

	public void setConfig(SocializeConfig config) {
		this.config = config;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		entity.mShareContent = content.mShareContent;
	}

	public void setShareImage(UMImage image) {
		entity.mShareImage = image;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		final List<CustomPlatform> platforms = config.getCustomPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).mName;
		}
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CustomPlatform platform = platforms.get(which);
				platform.mClickListener.onClick(platform, entity, null);
			}
		}).show();
	}

	public void postShareByCustomPlatform(Context context, String usid, String platform, UMShareMsg msg,
			SocializeListeners.SnsPostListener listener) {
	}
}
