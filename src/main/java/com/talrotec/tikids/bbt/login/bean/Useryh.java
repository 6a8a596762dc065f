/*
 * Data holder for a name and pass pair, both starting empty.
 */
package com.talrotec.tikids.bbt.login.bean;

import com.framework.model.AbstractModel;

public class Useryh extends AbstractModel {

    public String pass = "";
    public String name = "";

}
