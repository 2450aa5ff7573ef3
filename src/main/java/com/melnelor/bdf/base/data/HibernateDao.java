/*
 * Declares the data access API over Hibernate: sessions, entity save, update, delete and lookup,
 * Criteria queries, HQL, native SQL, named queries, stored procedure calls and session factory
 * updates. Most operations come in overloads that pick the target database either by an entity
 * Class or by a database name string. Many also have a local counterpart with the same parameters.
 * Results come back as entity lists, as rows in Maps with String keys, or as LinkedHashMap rows
 * whose iteration follows insertion order. Parameters are passed by name in a Map, by position in
 * an array or List, or as a Collection.
 */
package com.melnelor.bdf.base.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.boot.MetadataSources;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;

/**
 * Raw types are suppressed because saveAll accepts a raw List of entities.
 */
@SuppressWarnings("rawtypes")
public interface HibernateDao {
	
	/**
	 * A session can be requested by database name or by entity class; getLocalSession offers the
	 * same two keys.
	 */
	public Session getSession(String dbName);
	public Session getSession(Class<?> cls);

	public Object save(Object entity);
	
	public <T>void saveAll(Class<T> cls, List entities);

	public void delete(Object entity);

	public void update(Object entity);
	
	public void saveOrUpdate(Object entity);

	/**
	 * get and load take a Number id, while getObject accepts any Serializable id and returns the
	 * caller's type T without a cast.
	 */
	public Object get(Class<?> cls, Number id);
	
	public <T>T getObject(Class<T> cls, Serializable id);
        
	public Object load(Class<?> cls, Number id);

	/**
	 * pageNum and pageSize select one page; the overloads below add an Order, drop paging, or take
	 * a LockMode or a single Criterion.
	 */
	public List<?> criteria(Class<?> cls, List<Criterion> cris,
			int pageNum, int pageSize);

	public List<?> criteria(Class<?> cls, List<Criterion> cris, Order order,
			int pageNum, int pageSize);

	public List<?> criteria(Class<?> cls, List<Criterion> cris, Order order);

	public Criteria getCriteria(Class<?> cls);

	public int count(Class<?> cls, List<Criterion> cris);

	public List<?> HQL(Class<?> cls, String hql);
	
	public List<?> HQL(String dbName, String hql);
	
	public List<?> sql(String dbName, String sql);

	public List<Map<String, Object>> sqlAsMap(String dbName, String sql);

	public List<Map<String, Object>> sqlAsMap(String dbName, String sql,
			Map<String, Object> params);
	
	public List<Map<String, Object>> sqlAsMapByArray(final String dbName, final String sql, final Object[] params);
	
	public List<Map<String, Object>> sqlAsMapByCollection(final String dbName, final String sql, final Collection<?> params);

	public List<?> sql(Class<?> cls, String sql);

	public List<?> sql(String dbName, String sql,
			Map<String, Object> params);
	
	public List< ? > sqlNoTransaction(String dbName, String sql, Map<String, Object> params);

	public List<?> sql(String dbName, String sql,
			List<Object> params);
	
	public List<?> sqlObject(Class<?> cls, String sql, List<Object> params);
	
	public List<?> sql(Class<?> cls, String sql, Map<String, Object> params);

	/**
	 * Returns a single Object rather than a list, like SQLUnique below.
	 */
	public Object LocalSQLUnique(String dbName, String sql,
			Map<String, Object> params);

	/**
	 * sqlExecute reports a boolean, whereas executeSql and localExecuteSql return an int.
	 */
	public boolean sqlExecute(String dbName, String sql, Map<String, Object> params);
	
	public boolean sqlExecute(Class<?> cls, String sql, Map<String, Object> params);

	/**
	 * Superseded by SQLPageToType, which takes the same arguments but returns a List typed by cls.
	 */
	@Deprecated
	public List<?> SQLPage(Class<?> cls, String sql,
			int pageNum, int pageSize, Map<String, Object> params);
	
	public <T> List<T> SQLPageToType(Class<T> cls, String sql, int pageNum, int pageSize, Map<String, Object> params);
	
	public Object SQLUnique(String dbName, String sql,
			Map<String, Object> params);

	public List<?> HQLPage(String dbName, String hql, int pageNum,
			int pageSize, List<Object> params);
       

	/**
	 * Supplies the SessionFactoryManager, the type that maps an entity, class or database name to
	 * a SessionFactory.
	 */
	public void setSessionFactoryManager(
			SessionFactoryManager sessionFactoryManager);

	public List<?> criteria(Class<?> cls, List<Criterion> cris);

	public List<?> criteria(Class<?> cls, List<Criterion> cris,
			LockMode lockMode);
	
	public List<?> criteria(Class<?> cls, Criterion cri);
	
	/**
	 * queryName is passed instead of query text; these five overloads differ only in their
	 * parameters: none, one Object, an array, one name and value pair, or a name-keyed Map.
	 */
	public List<Map<String, Object>> queryByNameAsEentityMap(String dbName, String queryName);
	
	public List<Map<String, Object>> queryByNameAsEentityMap(String dbName, String queryName, Object params);
	
	public List<Map<String, Object>> queryByNameAsEentityMap(String dbName, String queryName, Object[] params);
	
	public List<Map<String, Object>> queryByNameAsEentityMap(String dbName, String queryName, String paramName, Object paramValue);
	
	public List<Map<String, Object>> queryByNameAsEentityMap(String dbName, String queryName, Map<String, Object> params);
	
	public List<?> queryByName(Class<?> cls, String queryName, Object[] params);
	
	public List<?> queryByName(Class<?> cls, String queryName, Map<String, Object> params);
	public boolean checkDbExist(String dbName);
	public boolean updateDataMapping(String dbName,Configuration cfg);

	/**
	 * These variants address an entity by its entityName string within a named database, instead
	 * of by class.
	 */
	public List<?> criteria(String dbName, String entityName,List<Criterion> cris, Order order);
	
	public void save(String dbName, String entityName, Object object);

	public void delete(String dbName, String entityName, Object object);
        
	public Object get(String dbName, String entityName, Serializable id);
	
	public Session getLocalSession(Class<?> cls);

	public Session getLocalSession(String dbName);

	public void merge(Object object);

	public List<Map<String, Object>> localQueryMap(String dbName, String sql);
	
	public List<Map<String, Object>> localQueryMap(String dbName, String sql,
			Map<String, Object> params);
	
	public List<Map<String, Object>> localQueryMap(String dbName, String sql,
			Object[] params);
	
	public List<Map<String, Object>> localQueryMap(final String dbName, final String sql, final Collection<?> params);
	
	/**
	 * Overloads taking a Session run against that caller-supplied session instead of one chosen
	 * from a database name.
	 */
	public List<Map<String, Object>> localQueryMap(final Session session, final String sql, final Map<String, Object> params);

	public List<Map<String, Object>> localQueryMap(final Session session, final String sql, final Object[] params);
	
	public List<Map<String, Object>> sqlAsMap(final String dbName, final String sql, final Integer pageNum, final Integer pageSize);
	
	public List<Map<String, Object>> sqlAsMap(final String dbName, final String sql, final Integer pageNum, final Integer pageSize, final Map<String, Object> params);

	public List<LinkedHashMap<String, Object>> sqlAsLinkedHashMap(final String dbName, final String sql, final Map<String, Object> params);
	
	public List<Map<String, Object>> sqlAsMapWithEntityName(final String dbName, final String entityName, final String sql);

	public List<Map<String, Object>> sqlAsMapWithEntityName(final String dbName, final String entityName, final String sql, final Map<String, Object> params, final LockMode lockMode);
	
	public List<Map<String, Object>> localQueryMap(final Session session, final String sql, final Collection<?> params);

	public List<?> criteria(final Class<?> entityClass, final Criterion criterion, final Order... orders);

	/**
	 * The criterions parameter is varargs, so the signature also allows a call with no criterions.
	 */
	public boolean exists(final Class<?> entityClass, final Criterion ... criterions);
	
	public int executeHql(final Class<?> entityClass, final String hql, final Map<String, Object> params);
	
	public List<?> criteria(final Class<?> entityClass);
	
	public List<?> hql(final Class<?> entityClass, final String hql, final Map<String, Object> params);

	public Object max(Class<?> entityClass, String propertyName, Criterion... criterions);

	public List<LinkedHashMap<String, Object>> sqlAsLinkedHashMap(final String dbName, final String sql);

	public int executeSql(final String dbName, final String sql, final Map<String, Object> params);

	public int executeSql(final String dbName, final String sql, final Object[] params);

	public int localExecuteSql(final String dbName, final String sql, final Map<String, Object> params);

	public int localExecuteSql(final String dbName, final String sql, final Object[] params);

	public void callProcedure(final String dbName, final String procedureName, final Object[] params);

	public void localCallProcedure(final String dbName, final String procedureName, final Object[] params);
	
	public List<Map<String, Object>> localQueryMap(final String dbName, final String sql, final Integer pageNum, final Integer pageSize, final Map<String, Object> params);
	
	/**
	 * Builds a Criterion for fieldName from either a collection or an array of values, in a form
	 * the criteria overloads accept.
	 */
	public Criterion buildIn(String fieldName, Collection<?> values);
	public Criterion buildIn(String fieldName, Object[] values);
	
	/**
	 * Same signature as SessionFactoryManager.updateSessionFactory(String, MetadataSources), which
	 * rebuilds a database's factory from new mapping sources.
	 */
	public void updateSessionFactory(String dbName, MetadataSources sources);
}
