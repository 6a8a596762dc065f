/*
 * Orders path strings by their last '/' segment, lowercased, so "x/B.jpg" sorts after "y/a.jpg".
 */
package com.talrotec.tikids.bbt.myBaby.camera.view;

import java.util.Comparator;

public class AlbumSort implements Comparator<String> {
	@Override
	public int compare(String object1, String object2) {
		String[] text1 = object1.split("/");
		String[] text2 = object2.split("/");
		object1 = text1[text1.length - 1].toLowerCase();
		object2 = text2[text2.length - 1].toLowerCase();
		return object1.compareTo(object2);
	}
}
