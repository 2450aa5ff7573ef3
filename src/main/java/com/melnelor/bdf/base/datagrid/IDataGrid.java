package com.melnelor.bdf.base.datagrid;

import java.util.List;

/**
 * Holds a list of rows and a total count set separately, and renders both as JSON.
 */
public interface IDataGrid<T> {
	public int getTotal();
	public void setTotal(int total);
	public List<T> getRows();
	public void setRows(List<T> rows);
	public String toJsonString();
	public String toJsonString(boolean ignoreAnnotation);
	
	/**
	 * 转换为json字符串
	 * 转换原则
	 * total,rows
	 * @param ignoreAnnotation 是否忽略注解
	 * @param ignoreNull 是否忽略null之
	 */
	public String toJsonString(boolean ignoreAnnotation, boolean ignoreNull);
}
