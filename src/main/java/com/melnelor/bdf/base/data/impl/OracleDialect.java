/*
 * Oracle 10g dialect that carries an optional schema name through the Dialect contract. It maps
 * NCLOB and NVARCHAR results to the CLOB and string types. For DDL it makes CHAR into char(1),
 * VARCHAR up to 2000 into nvarchar2, and VARBINARY up to 2000 into raw. The VARCHAR entry
 * registered without a length, nclob, serves lengths above 2000.
 */
package com.melnelor.bdf.base.data.impl;

import com.melnelor.bdf.base.data.Dialect;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.type.StandardBasicTypes;

public class OracleDialect extends Oracle10gDialect implements Dialect {
	protected String schema;

	public OracleDialect() {
		super();
		registerHibernateType(Types.NCLOB, StandardBasicTypes.CLOB.getName()); // 添加数据类型。
		this.registerHibernateType(Types.NVARCHAR, StandardBasicTypes.STRING.getName());
		this.registerColumnType(Types.CHAR, "char(1)"); // oracle
														// 这里只能使用char类型，不能使用bit类型。
		this.registerColumnType(Types.VARCHAR, 2000, "nvarchar2($l)"); // oracle
																		// 默认的varchar长度不够用，使用nvarcharc,并把长度调整为2000个字符。
		this.registerColumnType(Types.VARCHAR, "nclob");
		this.registerColumnType(Types.VARBINARY, 2000, "raw($l)");
	}

	@Override
	public void setSchema(String schema) {
		this.schema = schema;
	}

	@Override
	public String getSchema() {
		return schema;
	}

	/**
	 * With a schema set, sequences are read from all_sequences for that owner, upper-cased because
	 * Oracle stores unquoted owner names in upper case; with no schema, the current user's
	 * sequences are read.
	 */
	public String getQuerySequencesString() {
		if (schema == null || schema.length() == 0) {
			return "select sequence_name from user_sequences";
		} else {
			return "select sequence_name from all_sequences where sequence_owner = '" + schema.toUpperCase() + "'";
		}
	}

}
