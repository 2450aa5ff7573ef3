/*
 * Checks that CustomerSessionFactoryBean.newSessionFactory adds the hbm mapping files found under
 * its dynamic path to the given Configuration and builds a working factory from it. It also checks
 * that a failed build surfaces as a HibernateException.
 */
package com.melnelor.bdf.base.data.impl;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.H2Dialect;
import org.junit.Test;

public class CustomerSessionFactoryBeanTest {

	@Test
	public void mapsEveryHbmFileInTheDynamicFolder() {
		CustomerSessionFactoryBean bean = new CustomerSessionFactoryBean();
		bean.setDynamicPath("/dynamic/");
		bean.setRepository("repo");
		Configuration config = new Configuration();
		config.setProperty(AvailableSettings.DIALECT, H2Dialect.class.getName());
		config.setProperty(AvailableSettings.URL, "jdbc:h2:mem:dynamic");
		// create builds the tables for the dynamic mappings in the in-memory H2 database, so Note
		// can be saved straight away.
		config.setProperty(AvailableSettings.HBM2DDL_AUTO, "create");
		SessionFactory factory = bean.newSessionFactory(config);
		Session session = factory.openSession();
		session.beginTransaction();
		// Note is saved from a HashMap under its entity name, so it is mapped as a dynamic map
		// rather than as a class.
		session.save("Note", new java.util.HashMap<String, Object>(Collections.singletonMap("text", "hello")));
		session.getTransaction().commit();
		assertEquals(1, session.createQuery("from Note").list().size());
		factory.close();
	}

	@Test(expected = HibernateException.class)
	public void aFactoryThatFailsToBuildIsAnError() {
		Configuration config = new Configuration();
		// A dialect class that cannot be loaded makes the build fail.
		config.setProperty(AvailableSettings.DIALECT, "no.such.Dialect");
		new CustomerSessionFactoryBean().newSessionFactory(config);
	}
}
