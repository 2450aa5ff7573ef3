/*
 * SQL Server 2008 dialect that maps NVARCHAR, DECIMAL, LONGVARCHAR and LONGNVARCHAR JDBC result
 * types to Hibernate's string, big decimal, text and ntext types, so native SQL results with those
 * column types can be read.
 */
package com.melnelor.bdf.base.data.impl;

import java.sql.Types;

import org.hibernate.dialect.SQLServer2008Dialect;
import org.hibernate.type.StandardBasicTypes;

public class DistSQLServer2008Dialect extends SQLServer2008Dialect {
	public DistSQLServer2008Dialect() {
		this.registerHibernateType(Types.NVARCHAR, StandardBasicTypes.STRING.getName());
		this.registerHibernateType(Types.DECIMAL, StandardBasicTypes.BIG_DECIMAL.getName());
		this.registerHibernateType(Types.LONGVARCHAR, StandardBasicTypes.TEXT.getName());
		this.registerHibernateType(Types.LONGNVARCHAR, StandardBasicTypes.NTEXT.getName());
	}
}
