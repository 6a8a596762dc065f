/*
 * Runs a query through an AbstractDBModel on a background thread and hands the resulting list to
 * an IAsyncGetDataCallBack. The constructors store the filter, order, page and dialog settings,
 * and most of them delegate to the seven-argument form. When the callback is also an Activity and
 * a dialog is requested, a progress dialog is shown during construction. doInBackground queries
 * the database passed to execute, and onPostExecute hides the dialog and delivers the list on the
 * UI thread.
 */
package com.framework.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.framework.model.AbstractDBModel;
import com.framework.model.imodel.IAsyncGetDataCallBack;

import java.util.ArrayList;

/**
 * @ClassName: AsyncLoadDataTask
 * @Description: 异步调用
 */
public class AsyncLoadDataTask extends AsyncTask<SQLiteDatabase, Void, ArrayList> {
	/**
	 * Decides both whether the dialog is created and whether onPostExecute hides it.
	 */
	boolean isShowDlg;
	IAsyncGetDataCallBack dbActivity;
	ProgressDialog dlg;
	/**
	 * Set only when the callback object is an Activity; otherwise it stays null and no dialog is
	 * created.
	 */
	Activity context;
	String whereClause = null;
	AbstractDBModel model;
	String[] whereArgs = null;
	String orderBy = null;
	int pageNum = 0;
	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * Chooses which queryAll overload doInBackground calls; it starts at -1 and no member of this
	 * class changes it.
	 */
	int pagCount = -1;

	public AsyncLoadDataTask(IAsyncGetDataCallBack context, AbstractDBModel model) {
		this(context, model, null, null);
	}

	public AsyncLoadDataTask(IAsyncGetDataCallBack context, AbstractDBModel model, String orderBy) {
		this(context, model, null, null, orderBy);
	}

	public AsyncLoadDataTask(IAsyncGetDataCallBack context, AbstractDBModel model, String orderBy, int pageNum) {
		this(context, model, null, null, orderBy, pageNum, false);
	}

	public AsyncLoadDataTask(IAsyncGetDataCallBack context, AbstractDBModel model, String whereClause, String[] whereArgs) {
		this(context, model, whereClause, whereArgs, null);
	}

	public AsyncLoadDataTask(IAsyncGetDataCallBack context, AbstractDBModel model, String whereClause, String[] whereArgs, boolean isShowDlg) {
		this(context, model, whereClause, whereArgs, null, 0, isShowDlg);
	}

	public AsyncLoadDataTask(IAsyncGetDataCallBack context, AbstractDBModel model, String whereClause, String[] whereArgs, String orderBy) {
		this(context, model, whereClause, whereArgs, orderBy, 0, false);
	}

	public AsyncLoadDataTask(IAsyncGetDataCallBack context, AbstractDBModel model, String whereClause, String[] whereArgs, String orderBy, int pageNum) {
		this(context, model, whereClause, whereArgs, orderBy, pageNum, false);
	}

	/**
	 * Other constructors fill in null filters, a null order, page 0 and no dialog for whatever
	 * they leave out.
	 */
	public AsyncLoadDataTask(IAsyncGetDataCallBack context, AbstractDBModel model, String whereClause, String[] whereArgs, String orderBy, int pageNum, boolean isShowDlg) {
		if (context instanceof Activity) {
			this.context = (Activity) context;
		}
		this.dbActivity = context;
		this.model = model;

		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
		this.isShowDlg = isShowDlg;

		this.orderBy = orderBy;
		this.pageNum = pageNum;
		// The dialog appears as soon as the task is constructed, before execute is called.
		if (this.context == null ? false : isShowDlg) {
			// Uses the parent activity as the dialog's host when this activity is embedded in one.
			dlg = UIUtils.getProgress(this.context.getParent() != null ? this.context.getParent() : this.context);
			dlg.show();
		}
	}

	@Override
	protected ArrayList doInBackground(SQLiteDatabase... params) {
		// Only the first database argument is used; a null database ends the task early and the
		// callback receives null.
		SQLiteDatabase db = params[0];
		if (db == null) { return null; }

		ArrayList list = null;
		if (pagCount != -1) {
			list = model.queryAll(db, whereClause, whereArgs, orderBy, pageNum);
		} else {
			list = model.queryAll(db, whereClause, whereArgs, orderBy, pagCount, pageNum);
		}

		return list;
	}

	@Override
	protected void onPostExecute(ArrayList retList) {

		if (isShowDlg) {
			UIUtils.hideProgress(dlg);
		}
		// Receives null when no database was given, otherwise whatever queryAll returned.
		dbActivity.dataCallBack(retList);
	}

}
