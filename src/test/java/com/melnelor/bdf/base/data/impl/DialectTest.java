/*
 * Checks the SQL and Hibernate type names that OracleDialect and DistSQLServer2008Dialect
 * register, and the query the Oracle dialect uses to list sequences.
 */
package com.melnelor.bdf.base.data.impl;

import static org.junit.Assert.assertEquals;

import java.sql.Types;

import org.junit.Test;

public class DialectTest {

	@Test
	public void oracleDialectQueriesSequencesOfItsSchemaAndRegistersItsTypes() {
		OracleDialect dialect = new OracleDialect();
		// Without a schema, only the current user's sequences are listed.
		assertEquals("select sequence_name from user_sequences", dialect.getQuerySequencesString());
		dialect.setSchema("bdf");
		// With a schema set, sequences are read from all_sequences and filtered by the upper-cased
		// schema, so bdf becomes BDF.
		assertEquals("select sequence_name from all_sequences where sequence_owner = 'BDF'", dialect.getQuerySequencesString());
		// A VARCHAR of length 100 becomes nvarchar2(100), but a length of 5000 is past that range
		// and becomes nclob.
		assertEquals("nvarchar2(100)", dialect.getTypeName(Types.VARCHAR, 100, 0, 0));
		assertEquals("nclob", dialect.getTypeName(Types.VARCHAR, 5000, 0, 0));
		assertEquals("char(1)", dialect.getTypeName(Types.CHAR));
		assertEquals("raw(16)", dialect.getTypeName(Types.VARBINARY, 16, 0, 0));
		assertEquals("clob", dialect.getHibernateTypeName(Types.NCLOB));
		assertEquals("string", dialect.getHibernateTypeName(Types.NVARCHAR));
	}

	@Test
	public void sqlServerDialectRegistersItsHibernateTypes() {
		DistSQLServer2008Dialect dialect = new DistSQLServer2008Dialect();
		assertEquals("string", dialect.getHibernateTypeName(Types.NVARCHAR));
		assertEquals("big_decimal", dialect.getHibernateTypeName(Types.DECIMAL));
		assertEquals("text", dialect.getHibernateTypeName(Types.LONGVARCHAR));
		assertEquals("ntext", dialect.getHibernateTypeName(Types.LONGNVARCHAR));
	}
}
