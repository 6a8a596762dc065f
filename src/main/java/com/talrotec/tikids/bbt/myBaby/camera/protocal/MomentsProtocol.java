package com.talrotec.tikids.bbt.myBaby.camera.protocal;

import com.baidu.mobstat.StatService;
import com.framework.utils.CacheManager;
import com.framework.utils.StringUtils;
import com.talrotec.tikids.bbt.AppProtocal;
import com.talrotec.tikids.bbt.myBaby.camera.bean.MomentsBean;

import java.util.HashMap;
import java.util.Map;

public class MomentsProtocol extends AppProtocal
{
	public final static int MOMENTS_ID = 0x6027;
	MomentsBean bean = null;
	public static final String CHAR = "\u0001";

	@Override
	public int getPID()
	{
		return MOMENTS_ID;
	}

	@Override
	public String packData(Object bean)
	{
		this.bean = (MomentsBean) bean;
		pack.pushStr("videoId",this.bean.videoId);
		this.bean.packData(pack);
		return pack.getData();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object parseData()
	{
		if (StringUtils.isNotBlank(bean.content)
				&& bean.content.split(CHAR, 4)[1].equals("1"))
		{
			StatService.onEvent(CacheManager.getInstance().getApplication()
							.getBaseContext(), "003", "精彩瞬间语音");
		}

		Map<String, Object> retmap = new HashMap<String, Object>();
		bean.serverId = parse.popString("serverId");
		bean.checkedFlag = parse.popInt("checkidFlag");
		return retmap;
	}
}
