/*
 * Plain record of one software item with every field held as a string; the list adapter reads its
 * text fields, and the icon address is imgUrl followed by titImg.
 */
package com.talrotec.tikids.bbt.software.bean;

import com.framework.model.AbstractModel;

public class SoftwareBean extends AbstractModel {
	
	public String	fdid 		;
	public String	name 		;
	public String	imgUrl 		;
	public String	titImg 		;
	public String	summary 	; 
	public String	url		;
	public String	fileSize 	; 
	public String   money   	;
	public String 	symbol 		;
	public String	score	 	;			
	public String	remark 		;
	public String	type 		;
	public String	image 		;
	public String	integral	;
	public String	addTime 	;

}
