/*
 * Resolves Hibernate session factories from two injected maps keyed by database name: the main map
 * serves getSessionFactory and the local map serves getLocalSessionFactory. A class resolves to
 * the name in its DataBase annotation or, failing that, to its package name. A local lookup that
 * misses builds a factory through the Spring bean model2DatabaseService and does not store it.
 * Replacing a main factory from new metadata keeps the old one open until the next replacement for
 * that name, which closes it.
 */
package com.melnelor.bdf.base.data.impl;

import com.melnelor.bdf.base.data.DataBase;
import com.melnelor.bdf.base.data.Model2DatabaseService;
import com.melnelor.bdf.base.data.SessionFactoryManager;
import com.melnelor.bdf.util.log.Loggers;
import com.melnelor.bdf.util.spring.SpringContextUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.spi.MetadataImplementor;
import org.hibernate.cfg.Configuration;
import org.hibernate.internal.SessionFactoryImpl;

public class SessionFactoryManagerImpl implements SessionFactoryManager {

	private Map<String, SessionFactory> sessionFactoryMap;
	private Map<String, SessionFactory> localSessionFactoryMap;
	

	/**
	 * Per database name, holds the factory most recently replaced from MetadataSources; it is
	 * closed only when a later replacement for the same name arrives.
	 */
	private ConcurrentMap<String, SessionFactory> destroySessionFactoryMap = new ConcurrentHashMap<String, SessionFactory>();
	/**
	 * Cached after the first successful reflective lookup; stays null if the lookup fails.
	 */
	private Method updateConfigMethod;

	/** 由类的包名，得到数据库名称 **/
	private String getDataBaseByBean(Class<?> cls) {
		if (cls == null) {
			throw new HibernateException("can't get database by entity, this class is null");
		}
		Package packs = cls.getPackage();
		if (packs == null) {
			throw new HibernateException("can't get database by entity, package is null");
		} else {
			return packs.getName();
		}
	}

	/** 由数据库名称，在sessionFactoryMap中查找相匹配的sessionfactory **/
	private SessionFactory getSessionFactoryByDBName(String dbName) {

		// Blank names are rejected, but an unknown name returns null rather than throwing, so
		// callers decide whether to fall back or fail.
		if (dbName == null || dbName.trim().length() == 0) {
			throw new HibernateException("database name is empty ,please input database name");
		} else {
			// A null or empty map means no factories were injected, and this is treated as an
			// error.
			if (sessionFactoryMap == null || sessionFactoryMap.isEmpty()) {
				throw new HibernateException("sessionFactoryMap is empty ,set at last one SessionFactory");
			} else {
				return sessionFactoryMap.get(dbName);
			}
		}

	}

	/**
	 * 从数据库中创建SessionFactory
	 * 
	 * @param dbName
	 *            对应的包名
	 * @return
	 */
	private SessionFactory buildSessionFactoryFromModel2Database(String dbName) {
		// Looks the service up in the Spring context on each call; any failure is logged and null
		// is returned, so getLocalSessionFactory can yield null.
		Model2DatabaseService model2DatabaseService = (Model2DatabaseService) SpringContextUtil.getBean("model2DatabaseService");
		SessionFactory sessionFactory = null;
		try {
			sessionFactory = model2DatabaseService.createSessionFactory(dbName);
		} catch(Exception ex){
			Loggers.error(this, ex);
		}
		return sessionFactory;
	}

	@Override
	public SessionFactory getSessionFactory(Serializable entity) {
		if (entity == null) {
			throw new HibernateException("this entity is null , can't get SessionFactory");
		}
		// Dispatches on the runtime class, so a subclass picks up its parent's DataBase
		// annotation, which is @Inherited, but falls back to its own package name.
		return this.getSessionFactory(entity.getClass());
	}

	@Override
	public SessionFactory getSessionFactory(Class<?> aClass) {

		if (aClass == null) {// 如果该类为空，抛出异常
			throw new HibernateException("this class is null , can't get SessionFactory");
		}

		// Annotation first, then package: a class annotated DataBase("model") whose name is absent
		// from the map falls through to its package name.
		SessionFactory sf = this.getSessionFactoryByAnnotation(aClass);
		if (sf == null) {
			sf = this.getSessionFactoryByPackage(aClass);
		}
		if (sf == null) {
			throw new HibernateException("can't get SessionFactory , annotation is null and package is empty, cls : " + aClass);
		}
		return sf;
	}

	@Override
	public SessionFactory getSessionFactory(String dbName) {
		if (dbName == null) {
			throw new HibernateException("DBName is empty , can't get SessionFactory");
		}
		return this.getSessionFactoryByDBName(dbName);
	}

	private SessionFactory getSessionFactoryByAnnotation(Class<?> cls) {
		DataBase db = cls.getAnnotation(DataBase.class);
		if (db == null) {
			return null;
		}
		return this.getSessionFactoryByDBName(db.value());
	}

	private SessionFactory getSessionFactoryByPackage(Class<?> cls) {
		return this.getSessionFactoryByDBName(getDataBaseByBean(cls));
	}

	public void setSessionFactoryMap(Map<String, SessionFactory> sessionFactoryMap) {
		this.sessionFactoryMap = sessionFactoryMap;
	}

	public void setLocalSessionFactoryMap(Map<String, SessionFactory> localSessionFactoryMap) {
		this.localSessionFactoryMap = localSessionFactoryMap;
	}

	@Override
	public Method getUpdateConfigMethod() {
		// Reads the method from the first factory the map iterates; a failed lookup is printed,
		// and the next call tries again.
		if (updateConfigMethod == null && sessionFactoryMap.size() > 0) {
			SessionFactory sessionFactory = sessionFactoryMap.values().iterator().next();
			try {
				updateConfigMethod = sessionFactory.getClass().getMethod("updateConfig", Configuration.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return updateConfigMethod;
	}

	@Override
	public SessionFactory getLocalSessionFactory(Class<?> cls) {
		if (cls == null) {// 如果该类为空，抛出异常
			throw new HibernateException("this class is null , can't get SessionFactory");
		}
		// Unlike getSessionFactory, only an empty annotation value falls back to the package name;
		// an annotated name missing from the local map goes to the build path instead.
		String dbName = "";
		DataBase db = cls.getAnnotation(DataBase.class);
		if (db != null) {
			dbName = db.value();
		}
		if (dbName.length() == 0) {
			Package packs = cls.getPackage();
			dbName = packs.getName();
		}
		return this.getLocalSessionFactory(dbName);
	}

	@Override
	public SessionFactory getLocalSessionFactory(String dbName) {
        // A miss builds a fresh factory on every call without caching it.
        if(localSessionFactoryMap.containsKey(dbName)){
            return localSessionFactoryMap.get(dbName);
        }else{
            return this.buildSessionFactoryFromModel2Database(dbName);
        }

	}

	@Override
	public void updateSessionFactory(String dbName, SessionFactory sf) {
		this.localSessionFactoryMap.put(dbName, sf);
	}
    @Override
    public void updateSessionFactory(String dbName, MetadataSources sources) {
        // The new factory reuses the previous factory's options, so dbName must already be present
        // in the main map.
        SessionFactory lastSF = sessionFactoryMap.get(dbName);
        //根据新的MetadataSources构建SessionFactory
        SessionFactoryImpl impl = new SessionFactoryImpl((MetadataImplementor) sources.buildMetadata(), lastSF.getSessionFactoryOptions());

        //对于旧的sessionfactory 销毁处理
        destroySessionFactory(dbName, lastSF);

        // The old factory was parked rather than closed before this switch, so it stays open until
        // the next replacement for this name.
        sessionFactoryMap.put(dbName, impl);
    }

    private void destroySessionFactory(String dbName, SessionFactory lastSF) {
        // Example: replacing factory A with B parks A; then replacing B with C closes A and parks
        // B.
        SessionFactory destroySF = destroySessionFactoryMap.get(dbName);
        if (destroySF != null && !destroySF.isClosed()) {
            destroySF.close();
        }
        destroySessionFactoryMap.put(dbName, lastSF);
    }


}
