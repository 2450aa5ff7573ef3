/*
 * Contract for writing a reflected field's value onto an object.
 */
package com.melnelor.bdf.base.data;

import java.lang.reflect.Field;

public interface DataObject {
	
	public void setValue(Field field,Object value);
}
