/*
 * Declares per-package-name access to a Hibernate Configuration, StandardServiceRegistry and
 * SessionFactory, plus data source configs. SessionFactoryManagerImpl fetches it as the Spring
 * bean model2DatabaseService and calls createSessionFactory when a database name has no local
 * factory.
 */
package com.melnelor.bdf.base.data;

import com.melnelor.bdf.base.data.impl.DataSourceConfig;

import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.cfg.Configuration;

public interface Model2DatabaseService {

    public Map<String, DataSourceConfig> getConfigMap();

    public SessionFactory createTable(String packName, List<String> entityNames);

    public SessionFactory createSessionFactory(String packName);

    public Configuration getConfiguration(String packName);

    public StandardServiceRegistry getStandardServiceRegistry(String packName);
}
