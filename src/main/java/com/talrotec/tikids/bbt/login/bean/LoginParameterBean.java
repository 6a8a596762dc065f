package com.talrotec.tikids.bbt.login.bean;

import com.framework.model.AbstractModel;

/**校园参数实体**/
public class LoginParameterBean extends AbstractModel{

	/**学校id**/
	public String schoolId;
	/**参数id**/
	public String id;
	/**参数名称**/
	public String fdName;
	/**父节点参数id**/
	public String fdParentId;
	/**参数值**/
	public String fdIntId;
	/**参数顺序**/
	public String fdOrderNum;
	/**操作如增删改查**/
	public String operateCRUD;
}
