/*
 * Sets a field on this object by reflection, first converting the value through its string form
 * when the field is declared Integer, Date (pattern yyyy-MM-dd HH:mm:ss), String or Double. Null
 * values skip conversion. Any parse or access failure is printed and swallowed, leaving the field
 * unchanged.
 */
package com.melnelor.bdf.base.data.impl;

import com.melnelor.bdf.base.data.DataObject;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataObjectImpl implements DataObject {

	@Override
	public void setValue(Field field, Object value) {
		try {
			field.setAccessible(true);
			if(field.getType().equals(Integer.class)&&value!=null) {
				value=Integer.parseInt(value.toString());
			}
			if(field.getType().equals(Date.class)&&value!=null) {
				DateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				value=dd.parse(value.toString());
			}
			if(field.getType().equals(String.class)&&value!=null) {
				value=value.toString();
			}
			if(field.getType().equals(Double.class)&&value!=null) {
				value=Double.parseDouble(value.toString());
			}
			field.set(this, value);
			field.setAccessible(false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
