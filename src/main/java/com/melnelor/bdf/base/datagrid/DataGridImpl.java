/*
 * Holds one page of grid data, a total count plus a row list, and serializes both into a JSON
 * object through JSONUtil. The no-argument and one-argument toJsonString overloads pass true for
 * each omitted flag to the three-argument version, which does the work.
 */
package com.melnelor.bdf.base.datagrid;

import com.melnelor.bdf.util.format.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataGridImpl<T> implements IDataGrid<T>{
	private int total;
	private List<T> rows;
	
	
	@Override
	public int getTotal() {
		return total;
	}

	@Override
	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public List<T> getRows() {
		return rows;
	}

	@Override
	public void setRows(List<T> rows) {
		this.rows = rows;
	}

	@Override
	public String toJsonString() {
		return this.toJsonString(true,true);
	}

	@Override
	public String toJsonString(boolean ignoreAnnotation) {
		return this.toJsonString(ignoreAnnotation,true);
	}
	
	@Override
	public String toJsonString(boolean ignoreAnnotation, boolean ignoreNull) {
		Map<String,Object> valueMap = new HashMap<String,Object>();
		
		// The flag picks only the key spelling. True gives "total" and "rows", false gives "Total"
		// and "Rows", and both carry the same values.
		if (ignoreAnnotation) {
			valueMap.put("total", this.total);
			valueMap.put("rows", this.rows);
		}else{
			valueMap.put("Total", this.total);
			valueMap.put("Rows", this.rows);
		}

		return JSONUtil.serialize(valueMap);
	}
}
