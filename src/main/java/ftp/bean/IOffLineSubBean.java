/*
 * Contract for a sub-record that saves itself with its OffLineMainBean.
 */
package ftp.bean;

public interface IOffLineSubBean {

	public boolean saveToDB(OffLineMainBean aOffLineMainBean);

	/**
	 * 获取父退出传数据id
	 * @return
	 */
	public String  getPratentId();
}
