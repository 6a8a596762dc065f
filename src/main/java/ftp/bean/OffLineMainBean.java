/*
 * Holds one offline operation (type, creation time, execution time, send flag, executing users),
 * persisted through AbstractModel, along with a list of sub-beans and an upload callback. The
 * typed constructor gives it a random UUID id and a creation timestamp. saveToDB first lets each
 * sub-bean save itself with this bean, then saves this bean.
 */
package ftp.bean;

import com.framework.model.AbstractModel;
import com.framework.utils.CacheManager;

import ftp.upload.IUploadFileCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 离线各种操作
 * 
 */
public class OffLineMainBean extends AbstractModel {

	public OffLineMainBean() {
	}

	private List<IOffLineSubBean> OffLineSubBeans;

	public List<IOffLineSubBean> getOffLineSubBeans() {
		return OffLineSubBeans;
	}

	public void setOffLineSubBeans(List<IOffLineSubBean> offLineSubBeans) {
		OffLineSubBeans = offLineSubBeans;
	}

	public final static int TYPE_REMIND = 0;
	public final static int TYPE_COURSE = 1;
	public final static int TYPE_MENU = 2;

	/**
	 * Unlike the no-argument constructor, this one sets _id, so beans built with the other one
	 * have no id until something assigns it.
	 */
	public OffLineMainBean(int type) {
		_id = UUID.randomUUID().toString();
		lType = type;
		// The timestamp is formatted in the device's default time zone, e.g. "2000-01-02
		// 03:04:05".
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		this.lCreateDate = dateFormat.format(new Date());
	}

	/**
	 * 离线操作类型：0提醒，1课程，2菜单
	 */
	public int lType;
	/**
	 * 创建时间
	 */
	public String lCreateDate;
	/**
	 * 执行时间
	 */
	public String lDate;

	/**
	 * 是否已经执行过；0：未提交 1：已经提交
	 */
	public int lIsSend;

	public String actionDate;

	/**
	 * 执行人员
	 */
	public String objUsers;

	public boolean saveToDB() {
		// A null sub-bean list is treated as empty, so only the main bean is saved.
		int size = OffLineSubBeans == null ? 0 : OffLineSubBeans.size();
		for (int i = 0; i < size; i++) {
			OffLineSubBeans.get(i).saveToDB(this);
		}
		// The returned boolean reflects only this bean's save; the sub-bean results above are not
		// combined into it.
		return super.saveToDB(CacheManager.getInstance().getWritableDatabase());
	}

	private IUploadFileCallBack uploadFileTask;

	public IUploadFileCallBack getUploadFileTask() {
		return uploadFileTask;
	}

	public void setUploadFileTask(IUploadFileCallBack aUploadFileTask) {
		uploadFileTask = aUploadFileTask;
	}

}
