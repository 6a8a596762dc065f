/*
 * Keeps upload providers outside any activity, one field per kind of upload, plus a list of
 * observers and a message handler. The constructor fills the moment and course providers through
 * abstract factory methods that subclasses implement; this class assigns no other provider field.
 * A static instance is shared. destroyInstance clears the providers it holds and drops the
 * instance, after which hasTask reports false. Observers are added once each and are all called
 * with this manager on notifyObservers.
 */
package ftp.upload;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 将上传分离出activity，这样activity被重建的时候不影响上传任务
 */
public abstract class AbstractUploadManager {

	/**
	 * 暂存 上传时的消息
	 */
	Handler mHandler;
	UploadProvider momentUploadProviderImple;
	/** 消息上传 */
	UploadProvider notificationUploadProviderImple;
	/** 课程/点心上传 */
	UploadProvider courseUploadProviderImple;

	/** 倅单上传 */
	UploadProvider menuUploadProviderImple;

	/** 点名册上传 */
	UploadProvider rollBookUploadProviderImple;

	/** 提醒单独上传 */
	UploadProvider remindUploadProviderImple;

	protected static AbstractUploadManager instance;

	/** 上传过程中需要注意如果什么时候任务可以依赖于为止界面的活动，那么就需要抽出去做一个单例， **/
	public List<UploadObserver> mUploadObservers = new ArrayList<UploadObserver>();

	/**
	 * 不能从new 构造函数开始，因为在初始化ItemProvider 时需要mUploadObservers 集合不能为空
	 */
	public AbstractUploadManager() {
		// Both factory methods run from this constructor, before any subclass field initializers,
		// so an implementation must not rely on its own instance fields.
		super();
		momentUploadProviderImple = initMomentUploadProviderImple();
		courseUploadProviderImple = initCourseUploadProviderImple();
	};

	public static synchronized void destroyInstance() {
		// Each provider is null-checked because subclasses may leave some of them unset.
		if (null != instance) {
			if (instance.momentUploadProviderImple != null)
				instance.momentUploadProviderImple.clear();
			if (instance.notificationUploadProviderImple != null)
				instance.notificationUploadProviderImple.clear();
			if (instance.courseUploadProviderImple != null)
				instance.courseUploadProviderImple.clear();
			if (instance.menuUploadProviderImple != null)
				instance.menuUploadProviderImple.clear();
			if (instance.rollBookUploadProviderImple != null)
				instance.rollBookUploadProviderImple.clear();
		}

		instance = null;
	}

	public void setHandler(Handler aHandler) {
		mHandler = aHandler;
	}

	public UploadProvider getMomentProvider() {
		return momentUploadProviderImple;
	}

	public synchronized void deregisterUploadObserver(UploadObserver observer) {
		// Removes by equals; an observer that was never registered is ignored.
		if (mUploadObservers.contains(observer)) {
			mUploadObservers.remove(observer);
		}
	}

	public synchronized void registerUploadObserver(UploadObserver observer) {
		// The contains check keeps duplicates out, so an observer is notified at most once per
		// call.
		if (!mUploadObservers.contains(observer)) {
			mUploadObservers.add(observer);
		}
	}

	public synchronized void notifyObservers() {
		// The list is iterated directly, so an observer must not register or deregister from
		// inside onUploadChanged on the same thread.
		for (UploadObserver observer : mUploadObservers) {
			observer.onUploadChanged(this);
		}
	}

	public boolean hasTask() {
		boolean hasTask = false;
		// Answers false whenever the static instance is unset, even if this object still has
		// providers.
		if (instance == null) {
			return hasTask;
		}
		// The moment provider comes from this object, the rest from the static instance; checking
		// stops at the first provider that reports a task.
		if (this.momentUploadProviderImple != null) {
			hasTask = momentUploadProviderImple.hasTask();
		}
		if (!hasTask && instance.notificationUploadProviderImple != null) {
			hasTask = instance.notificationUploadProviderImple.hasTask();
		}
		if (!hasTask && instance.courseUploadProviderImple != null) {
			hasTask = instance.courseUploadProviderImple.hasTask();
		}
		if (!hasTask && instance.menuUploadProviderImple != null) {
			hasTask = instance.menuUploadProviderImple.hasTask();
		}
		if (!hasTask && instance.rollBookUploadProviderImple != null) {
			hasTask = instance.rollBookUploadProviderImple.hasTask();
		}
		return hasTask;
	}

	/**
	 * 拿在显示上传的activity 来实现
	 */
	public void setTitleStatus() {
	};

	/**
	 * 增加课程／点心上传
	 * 
	 * @return
	 */
	public abstract UploadProvider initCourseUploadProviderImple();

	/**
	 * 增加点滴上传
	 * 
	 * @return
	 */
	public abstract UploadProvider initMomentUploadProviderImple();

}
