/*
 * Base class for an upload task made of several record beans. It keeps send status, result status,
 * delete scope and cumulative progress, writes state changes straight to its table, and reports
 * completion or cancellation to one UploadJobListener. Each file reports 0–100 through
 * incrementProgeress, while tmpProgeress grows by 100 per finished file, so a task of n files is
 * complete at n*100. When the result status is 2, the delete methods only mark the row; otherwise
 * they remove the task row and its records. cancelFinished picks between them by deleteScope.
 */
package ftp.upload;

import com.framework.model.AbstractModel;
import com.framework.utils.CacheManager;

import ftp.IUploadRecordBean;
import ftp.IUploadTaskBean;
import ftp.bean.UploadRecordBean;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 任务bean
 */
public abstract class AbstractUploadTaskBean extends AbstractModel implements
		IUploadTaskBean {

	/**
	 * 发送状态：<br>
	 * 0:正在发送<br>
	 * 1:暂停状态<br>
	 * 2：取消<br>
	 * 3：完成发送（但不代表是成功发送）<br>
	 * 注意增加状态时候，注意原来在UI中使用的状态的值。如果需要新增状态，比如说，准备，需要在后面加这时，不能混乱现有数据。
	 * 这个比较混乱如前有说明，
	 */
	public int sendStatus = 0;

	/**
	 * 任务状态：<br>
	 * 0:正在等待<br>
	 * 1:正式进入发送状态<br>
	 * 2：删除状态<br>
	 */
	public int sendResultStatus = 0;

	/**
	 * 删除范围标志,默认删除本地文件<br>
	 * 0：删除整个任务（仅cancelFinished方法）<br>
	 * 1：删除相关记录本地文件<br>
	 * 2：删除相关记录<br>
	 * 当它被置为0或1的时候，notifyCanceled方法不能调用需要在非CancelTask下面自己实现，因为这需要进一脚步的操作才能进行<br>
	 */
	public int deleteScope = 2;

	/**
	 * isSendSucced treats only the value 1 as success.
	 */
	public int isSended;

	/**
	 * manager may notify listener during start, pause, cancel operations and
	 * upload started, completed
	 */
	private UploadJobListener uploadJobListener;

	/**
	 * percent in [0, 100]
	 */
	public long progeress;
	/**
	 * update by upload record speed
	 */
	public double qSpeed;

	/**
	 * 临时大小，主要用于传输过程中使用
	 */
	public long tmpProgeress;

	/**
	 * 获得主控id
	 * 
	 * @return
	 */
	public String getId() {
		return _id;
	}

	/**
	 * 获取执行结果状态
	 * 
	 * @return
	 */
	public int getSendResultStatus() {
		return sendResultStatus;
	}

	/**
	 * 在上传成功时发送最后一次发送时调用该方法，这个目前多块传输一个没有传输完毕整个任务都算没有传输。<br>
	 * 建议这个在IUploadJob中，封装
	 */
	public void setSendResultStatus(int status) {
		// Setting 2 makes the next incrementProgeress call end the task and drop its listener.
		this.sendResultStatus = status;
	}

	/**
	 * 获取发送状态
	 * 
	 * @return
	 */
	public int getSendStatus() {
		return sendStatus;
	}

	/**
	 * 当开始时建议，前自由判断
	 * 
	 * @return
	 */
	public boolean start() {

		// start and resume write the same value; only the sendStatus column is updated, not the
		// whole model.
		sendStatus = 0;

		return updateSendStatusToDB();
	}

	/**
	 * 
	 * @return
	 */
	public boolean pause() {

		sendStatus = 1;

		return updateSendStatusToDB();
	}

	/**
	 * 这个任务开启，需要了解，回调机制。同时设置标记位
	 * 
	 * @return
	 */
	public boolean resume() {
		sendStatus = 0;

		return updateSendStatusToDB();
	}

	/**
	 * 这个比较特殊，需要了解，回调机制。同时设置标记位
	 * 
	 * @return
	 */
	public boolean cancel() {

		sendStatus = 2;

		return updateSendStatusToDB();

	}

	/**
	 * The in-memory status has already changed before this runs, so a false result means memory
	 * and table now differ.
	 */
	private boolean updateSendStatusToDB() {
		String sql = "update " + getTableName()
				+ " set sendStatus = ? where _id = ?";
		String[] selectionArgs = { sendStatus + "", _id };
		boolean isSucced = true;
		try {
			CacheManager.getInstance().getWritableDatabase()
					.execSQL(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			isSucced = false;
		}
		return isSucced;

	}

	public boolean updateToDB() {
		return super.saveToDB(CacheManager.getInstance().getWritableDatabase());

	}

	/**
	 * 外部调用控制本地更新频率
	 * 
	 * @param speed
	 */
	public void setSpeed(double speed) {
		qSpeed = speed;
	}

	/**
	 * 获取速度
	 */
	public double getSpeed() {
		return qSpeed;
	}

	public UploadJobListener getUploadJobListener() {
		return uploadJobListener;
	}

	public void setUploadJobListener(UploadJobListener uploadJobListener) {
		this.uploadJobListener = uploadJobListener;
	}

	/**
	 * 获得得百分比
	 */
	@Override
	public long getProgeress() {

		// A task with no files divides by 1 instead of 0; e.g. 3 files with progeress 150 gives 50
		// percent.
		int i = getUploadFileSize() == 0 ? 1 : getUploadFileSize();
		return progeress / i;
	}

	/**
	 * 传递进度信息，当<=100 时表示，存在进度,与上一次的比较次数如果该值大于100，则表明该文件上传结束
	 * 
	 */
	@Override
	public synchronized void incrementProgeress(long progeress) {
		// Cumulative progress is the finished files' total plus the current file's percent; e.g. 2
		// files, first done (tmpProgeress 100), second at 40 gives 140, shown as 70.
		this.progeress = this.tmpProgeress + progeress;

		// 这里做了比较方便控制，如果设置成正报错且已经发送成功，则直接删除掉数据库等记录。
		// 在这样设置的时候需要注意的是，不能是多块上传中某个文件设置成了发送完毕的状态，否则要报错。
		if (getSendResultStatus() == 2) {
			String sql = "update " + getTableName()
					+ " set sendResultStatus = ? where _id = ?";
			String[] selectionArgs = { "2", _id };
			CacheManager.getInstance().getWritableDatabase()
					.execSQL(sql, selectionArgs);
			sendResultStatus = 2;
			if (uploadJobListener != null) {
				uploadJobListener.uploadEnded(this);
				uploadJobListener = null;
			}
		} else if (progeress >= 100) {// 标记位，当发现文件上传结束的时候（只要上面的代码不改变，有下面的判断就不会错），则识别成功发送
			tmpProgeress += 100;
			String sql = null;
			// Totals past n*100 are not written, so the stored progress never exceeds the file
			// count times 100.
			if (tmpProgeress <= getUploadFileSize() * 100) {
				sql = "update "
						+ getTableName()
						+ " set tmpProgeress = ?,progeress= ?  where _id = ?";
				String[] selectionArgs = { tmpProgeress + "", tmpProgeress + "",
						_id };
				CacheManager.getInstance().getWritableDatabase()
						.execSQL(sql, selectionArgs);
			}
			// Reached exactly on the last file, e.g. the third completion of a 3-file task makes
			// tmpProgeress 300; the result becomes 1 and sendStatus 3.
			if (tmpProgeress == getUploadFileSize() * 100) {
				/*
				 * 增加修复错误信息的同时修改发送状态
				 */
				sql = "update " + getTableName()
						+ " set sendResultStatus = ?,sendStatus =? where _id = ?";

				sendResultStatus = 1;
				String[] selectionArgs = { "1", "3", _id };
				CacheManager.getInstance().getWritableDatabase()
						.execSQL(sql, selectionArgs);

				this.progeress = tmpProgeress;
				if (uploadJobListener != null) {
					uploadJobListener.uploadEnded(this);
				}
			}
		}

	}

	public boolean deleteById() {

		boolean isSucced = true;
		// A task with result status 2 is not deleted here; it is marked with scope 2 and
		// sendStatus 2 and saved instead.
		if (getSendResultStatus() == 2) {
			setDeleteScope(2);
			sendStatus = 2;
			this.saveToDB(CacheManager.getInstance().getWritableDatabase());
		} else {
			super.deleteById(CacheManager.getInstance().getWritableDatabase(),
					_id);
			// The list must hold at least getUploadFileSize entries, each an UploadRecordBean, or
			// the cast or get fails; the loop stops after the first false.
			int size = getUploadFileSize();
			List<IUploadRecordBean> list = getUploadRecordBeans();
			for (int i = 0; i < size && isSucced; i++) {
				UploadRecordBean uploadRecordBean = (UploadRecordBean) list
						.get(i);
				isSucced = uploadRecordBean.deleteById();
			}
		}

		// The listener hears uploadCanceled in both branches.
		if (uploadJobListener != null) {
			uploadJobListener.uploadCanceled(this);
		}

		return isSucced;
	}

	public boolean deleteRecordAndFileById() {

		boolean isSucced = true;
		if (getSendResultStatus() == 2) {
			setDeleteScope(1);
			sendStatus = 2;

			this.saveToDB(CacheManager.getInstance().getWritableDatabase());
		} else {
			// 删除记录，并按本地路径去重后删除本地文件
			super.deleteById(CacheManager.getInstance().getWritableDatabase(),
					_id);
			int size = getUploadFileSize();
			List<IUploadRecordBean> list = getUploadRecordBeans();
			// Keyed by local path, so records sharing one file collapse to a single entry and that
			// file is deleted once.
			Map<String, UploadRecordBean> delMap = new HashMap<String, UploadRecordBean>();
			for (int i = 0; i < size && isSucced; i++) {
				UploadRecordBean uploadRecordBean = (UploadRecordBean) list
						.get(i);
				delMap.put(uploadRecordBean.qLocalPath, uploadRecordBean);
			}
			// 为了提高速度可以增加多线程删除，但在这种情况下，不太值得如果以后有问题在更新
			Collection<UploadRecordBean> collBeans = delMap.values();
			if (collBeans != null) {
				Iterator<UploadRecordBean> it = collBeans.iterator();
				while (it.hasNext()) {
					// The delete call is evaluated before the && so every entry is still tried
					// after an earlier failure.
					isSucced = it.next().deleteRecordAndFileById() && isSucced;
				}
			}
		}

		if (uploadJobListener != null) {
			uploadJobListener.uploadCanceled(this);
		}

		return isSucced;
	}

	/**
	 * 主要目的是用来提醒
	 * 
	 * @param scope
	 */
	public void setDeleteScope(int scope) {
		deleteScope = scope;
	}

	/**
	 * 获得取消时所要删除的范围
	 * 
	 * @return
	 */
	public int getDeleteScope() {
		return deleteScope;
	}

	public boolean isSendSucced() {
		return isSended == 1;
	}

	/**
	 * 用于取消时的删除工控
	 */
	@Override
	public void cancelFinished() {
		// Scope 1 removes records and local files; any other scope removes records only. Both
		// delete methods already call uploadCanceled, so the listener is notified there.
		if (getDeleteScope() == 1) {
			deleteRecordAndFileById();
		} else {
			deleteById();
		}
	}
}
