/*
 * Model base whose parseData fills the object's own non-static fields by reflection from a PParse.
 * Each field is keyed by its name, with an optional prefix stripped. Only long, int, double and
 * String fields are set; other types are skipped. packData does nothing.
 */
package com.framework.model;

import com.framework.model.protocal.iprotocal.IProtocalModel;
import com.framework.protocal.PPack;
import com.framework.protocal.PParse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public abstract class AbstractModel extends AbstractDBModel implements IProtocalModel {

	@Override
	public void packData(PPack pack) {

	}

	@Override
	public void parseData(PParse parse) {
		Field[] fields = getDeclaredFields();
		try {
			// The loop sits inside the try, so the first reflection exception stops it and later
			// fields keep their previous values.
			for (Field field : fields) {
				int modifier = field.getModifiers();

				if (Modifier.isStatic(modifier))
					continue;

				Type type = field.getType();
				String fieldname = field.getName();

				// With prefix fd, field fdUserName becomes key userName: the first prefix match is
				// removed and the next letter lowered. replaceFirst reads the prefix as a regular
				// expression.
				if (getPrefix() != null && fieldname.startsWith(getPrefix())) {
					fieldname = fieldname.replaceFirst(getPrefix(), "");
					fieldname = fieldname.substring(0, 1).toLowerCase() + fieldname.substring(1);
				}

				if (type == long.class) {
					field.setLong(this, parse.popLong(fieldname));
				} else if (type == int.class) {
					field.setInt(this, parse.popInt(fieldname));
				} else if (type == double.class) {
					// Doubles arrive as strings; a non-numeric value raises NumberFormatException,
					// which is not one of the caught exceptions.
					field.setDouble(this, Double.valueOf(parse.popString(fieldname)));
				} else if (type == String.class) {
					field.set(this, parse.popString(fieldname));
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	public String getPrefix() {
		return null;
	}
}
