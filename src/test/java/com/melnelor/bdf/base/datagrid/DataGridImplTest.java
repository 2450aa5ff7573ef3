/*
 * Serializes a grid holding a total and two rows and parses the JSON back: the no-argument
 * toJsonString uses lower-case keys total and rows, while toJsonString(false) gives capitalized
 * Total and Rows.
 */
package com.melnelor.bdf.base.datagrid;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import net.sf.json.JSONObject;

import org.junit.Test;

public class DataGridImplTest {

	@Test
	public void gridJsonHasTotalAndRowsInTheAskedCase() {
		DataGridImpl<String> grid = new DataGridImpl<String>();
		grid.setTotal(12);
		grid.setRows(Arrays.asList("a", "b"));
		JSONObject plain = JSONObject.fromObject(grid.toJsonString());
		assertEquals(12, plain.get("total"));
		assertEquals("[\"a\",\"b\"]", plain.get("rows").toString());
		JSONObject annotated = JSONObject.fromObject(grid.toJsonString(false));
		assertEquals(12, annotated.get("Total"));
		assertEquals(2, annotated.getJSONArray("Rows").size());
	}
}
