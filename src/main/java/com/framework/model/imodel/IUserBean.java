/*
 * User view exposing id, name and photo path as strings.
 */
package com.framework.model.imodel;

public interface IUserBean {

	public String getUserId();

	public String getUserName();

	public String getPhotoPath();

}
