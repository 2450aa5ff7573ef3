/*
 * Checks that DataObjectImpl.setValue converts a value to the declared type of the given field
 * before storing it.
 */
package com.melnelor.bdf.base.data.impl;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DataObjectImplTest {

	static class Row extends DataObjectImpl {
		Integer count;
		Date at;
		Double price;
		String label;
	}

	@Test
	public void textBecomesTheFieldsType() throws Exception {
		Row row = new Row();
		row.setValue(Row.class.getDeclaredField("count"), "12");
		// The seconds are zero, so the value matches the HH:mm parse below.
		row.setValue(Row.class.getDeclaredField("at"), "2020-01-02 12:30:00");
		row.setValue(Row.class.getDeclaredField("price"), "9.5");
		// A value that is not text is stored as its text form, so 7 becomes "7".
		row.setValue(Row.class.getDeclaredField("label"), 7);
		assertEquals(Integer.valueOf(12), row.count);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-01-02 12:30"), row.at);
		assertEquals(Double.valueOf(9.5), row.price);
		assertEquals("7", row.label);

		// Text that cannot be parsed is dropped without an error, and the earlier 12 remains.
		row.setValue(Row.class.getDeclaredField("count"), "not a number");
		assertEquals(Integer.valueOf(12), row.count);
	}
}
