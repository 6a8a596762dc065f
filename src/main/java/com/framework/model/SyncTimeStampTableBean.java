/*
 * Database model holding table name, extra key and update time, empty by default.
 */
package com.framework.model;

public class SyncTimeStampTableBean extends AbstractDBModel {

	public String updateTime = "";

	public String fdTableName = "";

	public String fdOtherKey = "";

}
