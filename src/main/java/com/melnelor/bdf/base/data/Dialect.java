/*
 * Lets a database dialect carry a schema name through a setter and getter.
 */
package com.melnelor.bdf.base.data;

public interface Dialect {

	void setSchema(String schema);

	String getSchema();
}
