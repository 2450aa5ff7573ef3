/*
 * Resolves Hibernate session factories by entity object, entity class or database name from two
 * maps, a main one and a local one. Both maps are injected through setters before any lookup.
 * updateSessionFactory swaps a database's factory, either for a given instance or for one built
 * from new mapping sources.
 */
package com.melnelor.bdf.base.data;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;

public interface SessionFactoryManager {

    public SessionFactory getSessionFactory(Serializable entity);

    public SessionFactory getSessionFactory(Class<?> cls);

    public SessionFactory getSessionFactory(String dbName);

    public void setSessionFactoryMap(Map<String, SessionFactory> sessionFactoryMap);

    public void setLocalSessionFactoryMap(Map<String, SessionFactory> localSessionFactoryMap);

    public Method getUpdateConfigMethod();

    public SessionFactory getLocalSessionFactory(Class<?> cls);

    public SessionFactory getLocalSessionFactory(String dbName);

    public void updateSessionFactory(String dbName, SessionFactory sf);

    public void updateSessionFactory(String dbName, MetadataSources sources);

}
