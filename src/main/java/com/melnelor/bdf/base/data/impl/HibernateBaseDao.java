/*
 * Implements the HibernateDao contract by choosing, for each call, a SessionFactory from the
 * injected SessionFactoryManager, either by entity class or by database name. Most methods wrap
 * that factory in a new HibernateTemplate and then work on the factory's current session, so they
 * depend on a session already bound by the caller's context and never open or close one. The
 * local* methods, LocalSQLUnique and sqlNoTransaction instead open a session from the manager's
 * local factory and close it in finally. Criteria, HQL, native SQL and named-query calls share
 * helpers for parameter binding, 1-based paging and mapping rows to maps. setSessionFactoryManager
 * must run before any data call.
 */
package com.melnelor.bdf.base.data.impl;

import com.melnelor.bdf.base.data.HasGuid;
import com.melnelor.bdf.base.data.HibernateDao;
import com.melnelor.bdf.base.data.SessionFactoryManager;
import com.melnelor.bdf.util.array.ArrayUtil;
import com.melnelor.bdf.util.format.Parse;
import com.melnelor.bdf.util.properties.GlobalProperties;
import com.melnelor.bdf.util.string.StringUtil;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oracle.sql.TIMESTAMP;

import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.transform.BasicTransformerAdapter;
import org.hibernate.transform.ResultTransformer;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * The only state is the injected manager and the static InLimit. Every data method asks the
 * manager for its SessionFactory on each call and does not cache it, so a factory replaced through
 * updateDataMapping or updateSessionFactory is whatever the manager returns on the next lookup.
 */
public class HibernateBaseDao implements HibernateDao {

    /**
     * Oracle in 最大个数
     */
    public static int InLimit = 800;

    static {
        // Runs once at class load and reads ds_limit_in, passing the current value 800 to
        // Parse.getInt as the fallback. Any exception thrown by the property lookup is swallowed,
        // so InLimit keeps 800. InLimit is a public mutable static, so a later assignment changes
        // every buildIn call that follows.
        try {
            InLimit = Parse.getInt(GlobalProperties.getProperty("ds_limit_in"), InLimit);
        } catch (Exception e) {
        }
    }

    /**
     * 按列顺序将别名和值放入LinkedHashMap
     */
    private static final ResultTransformer ALIAS_TO_LINKED_MAP = new BasicTransformerAdapter() {
        // Pairs each tuple value with the alias at the same index and inserts them in that order,
        // so iterating the row map yields columns in select-list order. If two columns share an
        // alias, the later value replaces the earlier one, and the key keeps its first position.
        @Override
        public Object transformTuple(Object[] tuple, String[] aliases) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (int i = 0; i < tuple.length; i++) {
                row.put(aliases[i], tuple[i]);
            }
            return row;
        }
    };

    /**
     * Resolves the SessionFactory for every call by class or database name, including the separate
     * local factories. It must be set through setSessionFactoryManager before use, otherwise the
     * first lookup dereferences null.
     */
    private SessionFactoryManager sessionFactoryManager;

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#save(java.lang.Object)
     */
    @Override
    public Object save(Object ser) {
        // The guid is filled before saveOrUpdate so that a new HasGuid entity already carries it
        // when it is inserted. The same instance that was passed in is returned.
        initGuid(ser);
        HibernateTemplate hds = getHibernateTemplate(ser);
        hds.saveOrUpdate(ser);
        return ser;
    }

    /**
     * Assigns a guid only to HasGuid objects whose guid is empty, so an existing guid is never
     * replaced. Null and non-HasGuid objects fail the instanceof test and are left alone. The
     * value is a random UUID with its dashes removed, which leaves 32 hexadecimal characters.
     */
    public void initGuid(Object ser) {
        if (ser instanceof HasGuid) {
            HasGuid r = (HasGuid) ser;
            if (StringUtil.isEmpty(r.getGuid())) {
                r.setGuid(UUID.randomUUID().toString().replace("-", ""));
            }
        }
    }

    @Override
    public <T> void saveAll(Class<T> cls, List entities) {
        // One template is chosen by cls, not by each element's class, so every element goes to the
        // same SessionFactory. Each element gets a guid before saveOrUpdate. An empty list does
        // nothing, and a null list throws in the for-each loop.
        HibernateTemplate hds = getHibernateTemplate(cls);
        for (Object obj : entities) {
            initGuid(obj);
            hds.saveOrUpdate(obj);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#delete(java.lang.Object)
     */
    @Override
    public void delete(Object ser) {
        HibernateTemplate hds = getHibernateTemplate(ser);
        hds.delete(ser);
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#update(java.lang.Object)
     */
    @Override
    public void update(Object ser) {
        HibernateTemplate hds = getHibernateTemplate(ser);
        hds.update(ser);
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#saveOrUpdate(java.lang.Object)
     */
    @Override
    public void saveOrUpdate(Object ser) {
        // Unlike save, this skips initGuid, so a HasGuid entity with an empty guid is stored with
        // that guid still empty.
        HibernateTemplate hds = getHibernateTemplate(ser);
        hds.saveOrUpdate(ser);
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#get(java.lang.Class, java.lang.Number)
     */
    @Override
    public Object get(Class<?> cls, Number id) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        // Hibernate's get hits the database and returns null when no row has this id. load below
        // may instead return an uninitialised proxy that fails only when it is first accessed.
        return hds.get(cls, id);
    }

    @Override
    public <T> T getObject(Class<T> cls, Serializable id) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        return hds.get(cls, id);
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#load(java.lang.Class, java.lang.Number)
     */
    @Override
    public Object load(Class<?> cls, Number id) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        return hds.load(cls, id);
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#criteria(java.lang.Class, java.util.List, int, int)
     */
    @Override
    public List<?> criteria(Class<?> cls, List<Criterion> criterions, int pageNum, int pageSize) {
        // Passes a null order, so the rows inside each page come in whatever order the database
        // returns them.
        return criteria(cls, criterions, null, pageNum, pageSize);
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#criteria(java.lang.Class, java.util.List, org.hibernate.criterion.Order, int, int)
     */
    @Override
    public List<?> criteria(Class<?> cls, List<Criterion> criterions, Order order, int pageNum, int pageSize) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        // getCurrentSession relies on the factory's current-session context, typically a
        // surrounding transaction. The session is used here but not opened or closed.
        Session session = sf.getCurrentSession();
        Criteria c = session.createCriteria(cls);
        // Each criterion is added with Criteria.add, so all of them must hold (AND). Ordering is
        // added afterwards.
        addAllCriterion(c, criterions);
        if (order != null)
            c.addOrder(order);

        // pageNum is 1-based. A pageNum or pageSize below 1 is raised to 1, and the first row
        // offset is (pageNum - 1) * pageSize. Example: page 3 of size 20 starts at row 40 and
        // returns at most 20 rows; page 0 is treated as page 1, offset 0.
        if (pageNum < 1)
            pageNum = 1;
        if (pageSize < 1)
            pageSize = 1;
        pageNum = pageNum - 1;
        int begin = pageNum * pageSize;
        c.setFirstResult(begin);
        c.setMaxResults(pageSize);
        return c.list();
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#criteria(java.lang.Class, java.util.List, org.hibernate.criterion.Order)
     */
    @Override
    public List<?> criteria(Class<?> cls, List<Criterion> criterions, Order order) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        Criteria c = session.createCriteria(cls);
        addAllCriterion(c, criterions);
        if (order != null)
            c.addOrder(order);

        return c.list();
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#criteria(java.lang.String, java.lang.String, java.util.List, org.hibernate.criterion.Order)
     */
    @Override
    public List<?> criteria(String dbName, String entityName, List<Criterion> criterions, Order order) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        // Looks up the mapping by entity name on the factory chosen by dbName, not by a Java
        // class.
        Criteria c = session.createCriteria(entityName);
        addAllCriterion(c, criterions);
        if (order != null)
            c.addOrder(order);

        return c.list();
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#getCriteria(java.lang.Class)
     */
    @Override
    public Criteria getCriteria(Class<?> cls) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        // Returns an unexecuted Criteria bound to the current session, so the caller can add
        // restrictions, projections or paging before calling list.
        return session.createCriteria(cls);
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#count(java.lang.Class, java.util.List)
     */
    @Override
    public int count(Class<?> cls, List<Criterion> criterions) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        Criteria c = session.createCriteria(cls);
        addAllCriterion(c, criterions);
        // The rowCount projection makes uniqueResult return a Long, which is then narrowed to int
        // for the return type.
        long count = (Long) c.setProjection(Projections.rowCount()).uniqueResult();
        return (int) count;
    }

    /**
     * A null or empty list adds no restriction, so the query then matches every row of the entity.
     */
    private void addAllCriterion(Criteria c, List<Criterion> criterions) {
        if (criterions == null || criterions.isEmpty())
            return;
        for (Criterion cr : criterions)
            c.add(cr);
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#HQL(java.lang.Class, java.lang.String)
     */
    @Override
    public List<?> HQL(Class<?> cls, String hql) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        // The template's find runs the HQL with no bound parameters, so any values must already be
        // written into the string.
        return hds.find(hql);
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#HQL(java.lang.String, java.lang.String)
     */
    @Override
    public List<?> HQL(String dbName, String hql) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        return hds.find(hql);
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#SQLPage(java.lang.Class, java.lang.String, int, int, java.util.Map)
     */
    @Override
    public List<?> SQLPage(Class<?> cls, String sql, int pageNum, int pageSize, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        // Named parameters are bound first, then the same 1-based paging as criteria: for example,
        // pageNum 2 with pageSize 10 gives offset 10 and at most 10 rows.
        setParameters(sq, args);
        if (pageNum < 1)
            pageNum = 1;
        if (pageSize < 1)
            pageSize = 1;
        pageNum = pageNum - 1;
        int begin = pageNum * pageSize;
        sq.setFirstResult(begin);
        sq.setMaxResults(pageSize);
        return sq.list();
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#SQLPageToType(java.lang.Class, java.lang.String, int, int, java.util.Map)
     */
    @Override
    public <T> List<T> SQLPageToType(Class<T> cls, String sql, int pageNum, int pageSize, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        // addEntity maps each result row onto cls, so the SQL must select the columns that the
        // mapping of cls expects.
        SQLQuery sq = sess.createSQLQuery(sql).addEntity(cls);
        setParameters(sq, args);
        if (pageNum < 1)
            pageNum = 1;
        if (pageSize < 1)
            pageSize = 1;
        pageNum = pageNum - 1;
        int begin = pageNum * pageSize;
        sq.setFirstResult(begin);
        sq.setMaxResults(pageSize);
        return sq.list();
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#SQLUnique(java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    public Object SQLUnique(String dbName, String sql, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        setParameters(sq, args);
        // uniqueResult gives null when no row comes back and throws when more than one row does.
        return sq.uniqueResult();
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#LocalSQLUnique(java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    public Object LocalSQLUnique(String dbName, String sql, Map<String, Object> args) {
        Session session = null;
        try {
            // Opens a separate session from the local factory instead of using the current one, so
            // the query runs outside any bound transaction. Any exception is rethrown as a
            // RuntimeException, and the session is closed in finally.
            session = getLocalSession(dbName);
            SQLQuery sq = session.createSQLQuery(sql);
            setParameters(sq, args);
            return sq.uniqueResult();
        } catch (Exception e1) {
            throw new RuntimeException(e1.getMessage(), e1);
        } finally {
            if (session != null)
                session.close();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#sqlExecute(java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    public boolean sqlExecute(String dbName, String sql, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(dbName);

        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        setParameters(sq, args);
        // executeUpdate returns the affected row count, so true means at least one row changed. A
        // statement that matches no rows returns false.
        int rst = sq.executeUpdate();
        return rst > 0;
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#sqlExecute(java.lang.Class, java.lang.String, java.util.Map)
     */
    @Override
    public boolean sqlExecute(Class<?> cls, String sql, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(cls);

        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        setParameters(sq, args);
        int rst = sq.executeUpdate();
        return rst > 0;
    }

    /*
     * (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#HQLPage(java.lang.String, java.lang.String, int, int, java.util.List)
     */
    @Override
    public List<?> HQLPage(String dbName, String hql, int pageNum, int pageSize, List<Object> args) {
        // A null or empty HQL string returns null, not an empty list, before any factory lookup.
        // In that case an empty dbName is not rejected.
        if (StringUtil.isEmpty(hql))
            return null;

        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        Query query = sess.createQuery(hql);
        // Arguments are bound positionally from index 0, in list order. A null or empty list binds
        // nothing.
        if (args != null && args.size() > 0)
            for (int i = 0; i < args.size(); i++)
                query.setParameter(i, args.get(i));

        if (pageNum < 1)
            pageNum = 1;
        if (pageSize < 1)
            pageSize = 1;
        pageNum = pageNum - 1;
        int begin = pageNum * pageSize;
        query.setFirstResult(begin);
        query.setMaxResults(pageSize);
        return query.list();
    }

    private HibernateTemplate getHibernateTemplate(Object ser) {
        if (ser == null)
            throw new HibernateException("Serializable object is null");
        // Routes by the runtime class of the object, so the manager sees the concrete class and
        // not a declared supertype.
        return getHibernateTemplate(ser.getClass());
    }

    private HibernateTemplate getHibernateTemplate(Class<?> cls) {
        if (cls == null)
            throw new HibernateException("Seralizable class is null");
        SessionFactory sf = sessionFactoryManager.getSessionFactory(cls);
        // A new HibernateTemplate is built on every call. Most callers only take its
        // SessionFactory back out of it.
        return new HibernateTemplate(sf);
    }

    private HibernateTemplate getHibernateTemplate(String dbName) {
        if (StringUtil.isEmpty(dbName))
            throw new HibernateException("DBName is empty !");
        SessionFactory sf = sessionFactoryManager.getSessionFactory(dbName);
        return new HibernateTemplate(sf);
    }

    private HibernateTemplate getLocalHibernateTemplate(String dbName) {
        if (StringUtil.isEmpty(dbName))
            throw new HibernateException("DBName is empty !");
        // Same check as the dbName lookup, but asks the manager for the local factory.
        // sqlNoTransaction opens its own session from that factory.
        SessionFactory sf = sessionFactoryManager.getLocalSessionFactory(dbName);
        return new HibernateTemplate(sf);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.melnelor.bdf.base.data.HibernateDao#setSessionFactoryManager(com.melnelor.bdf.
     * base.data.SessionFactoryManager)
     */
    @Override
    public void setSessionFactoryManager(SessionFactoryManager sessionFactoryManager) {
        this.sessionFactoryManager = sessionFactoryManager;
    }

    @Override
    public List<?> criteria(Class<?> cls, List<Criterion> criterions) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        Criteria c = session.createCriteria(cls);
        addAllCriterion(c, criterions);
        return c.list();
    }

    @Override
    public List<?> criteria(Class<?> cls, List<Criterion> criterions, LockMode lockMode) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        Criteria c = session.createCriteria(cls);
        // The lock mode is set on the root entity before the criteria are added. The dialect's
        // locking clause takes effect when list runs inside the current transaction.
        c.setLockMode(lockMode);
        addAllCriterion(c, criterions);
        return c.list();
    }

    @Override
    public List<?> criteria(Class<?> cls, Criterion criterion) {
        // A null criterion leaves the list empty, which selects every row.
        List<Criterion> critertions = new ArrayList<Criterion>();
        if (criterion != null) {
            critertions.add(criterion);
        }
        return criteria(cls, critertions);
    }

    @Override
    public List<?> sql(String dbName, String sql) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        return sq.list();
    }

    @Override
    public List<Map<String, Object>> sqlAsMap(String dbName, String sql) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        // ALIAS_TO_ENTITY_MAP yields one map per row keyed by column alias. The sqlAsLinkedHashMap
        // variants keep the select-list order instead.
        return sq.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<LinkedHashMap<String, Object>> sqlAsLinkedHashMap(String dbName, String sql) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        // ALIAS_TO_LINKED_MAP keeps column order per row.
        return sq.setResultTransformer(ALIAS_TO_LINKED_MAP).list();
    }

    @Override
    public List<LinkedHashMap<String, Object>> sqlAsLinkedHashMap(String dbName, String sql, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        setParameters(sq, args);
        return sq.setResultTransformer(ALIAS_TO_LINKED_MAP).list();
    }

    @Override
    public List<Map<String, Object>> sqlAsMapWithEntityName(String dbName, String entityName, String sql) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        sess.createCriteria(entityName);
        SQLQuery sq = sess.createSQLQuery(sql);
        return sq.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<Map<String, Object>> sqlAsMapWithEntityName(String dbName, String entityName, String sql,
            Map<String, Object> args, LockMode lockmode) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        // With a lock mode, the dialect rewrites the SQL string to carry its locking clause before
        // the query is created. A null lockmode leaves the SQL as given. Parameters are then bound
        // against the rewritten string.
        if (lockmode != null)
            sql = ((SessionFactoryImplementor) sf).getJdbcServices().getDialect().applyLocksToSql(sql, new LockOptions(lockmode), null);
        SQLQuery sq = sess.createSQLQuery(sql);
        setParameters(sq, args);
        return sq.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<Map<String, Object>> sqlAsMap(String dbName, String sql, Integer pageNum, Integer pageSize) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        // pageNum and pageSize are Integer and are unboxed by these comparisons, so null for
        // either throws a NullPointerException. Otherwise paging follows the 1-based rule: page 2
        // of 50 starts at row 50.
        if (pageNum < 1)
            pageNum = 1;
        if (pageSize < 1)
            pageSize = 1;
        pageNum = pageNum - 1;
        int begin = pageNum * pageSize;
        sq.setFirstResult(begin);
        sq.setMaxResults(pageSize);
        return sq.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<Map<String, Object>> sqlAsMap(String dbName, String sql, Integer pageNum, Integer pageSize,
            Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        // Named parameters are bound before paging.
        setParameters(sq, args);
        if (pageNum < 1)
            pageNum = 1;
        if (pageSize < 1)
            pageSize = 1;
        pageNum = pageNum - 1;
        int begin = pageNum * pageSize;
        sq.setFirstResult(begin);
        sq.setMaxResults(pageSize);
        return sq.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<Map<String, Object>> sqlAsMap(String dbName, String sql, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        setParameters(sq, args);
        return sq.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<Map<String, Object>> sqlAsMapByArray(String dbName, String sql, Object[] args) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        setParameters(sq, args);
        return sq.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<Map<String, Object>> sqlAsMapByCollection(String dbName, String sql, Collection<?> args) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        setParameters(sq, args);
        return sq.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    /**
     * Binds each entry by name. An array value is turned into a list by ArrayUtil.toList and a
     * Collection is passed as is; both go through setParameterList, so a placeholder such as
     * (:ids) expands to one bind per element. A null value is bound as a single null, and any
     * other value as a single parameter. A null query or map binds nothing, and every key must
     * name a parameter in the query.
     */
    private void setParameters(Query query, Map<String, Object> args) {
        if (query == null || args == null) {
            return;
        }

        for (String key : args.keySet()) {
            Object value = args.get(key);
            if (value == null) {
                query.setParameter(key, value);
            } else if (value.getClass().isArray()) {
                query.setParameterList(key, ArrayUtil.toList(Object.class, value));
            } else if (value instanceof Collection) {
                query.setParameterList(key, (Collection) value);
            } else {
                query.setParameter(key, value);
            }
        }
    }

    /**
     * Binds values by position starting at index 0. An array or collection inside args is bound as
     * one value, not expanded. A null array binds nothing.
     */
    private void setParameters(Query query, Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            query.setParameter(i, args[i]);
        }
    }

    private void setParameters(Query query, Collection<?> args) {
        if (args == null) {
            return;
        }
        // Positions follow the collection's iteration order, from index 0, so an unordered
        // collection gives an unpredictable mapping to placeholders.
        int i = 0;
        for (Object obj : args) {
            query.setParameter(i, obj);
            i++;
        }
    }

    @Override
    public List<?> sql(Class<?> cls, String sql) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        // addEntity turns each row into an instance of cls.
        return sq.addEntity(cls).list();
    }

    @Override
    public List<?> sqlObject(Class<?> cls, String sql, List<Object> args) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        if (args != null && args.size() > 0)
            for (int i = 0; i < args.size(); i++)
                sq.setParameter(i, args.get(i));

        return sq.addEntity(cls).list();
    }

    @Override
    public List<?> sql(String dbName, String sql, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        setParameters(sq, args);
        return sq.list();
    }

    @Override
    public List<?> sqlNoTransaction(String dbName, String sql, Map<String, Object> args) {
        HibernateTemplate hds = getLocalHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        // Opens its own session from the local factory and begins a transaction on it, so the
        // query does not join the caller's current session.
        Session sess = sf.openSession();
        sess.beginTransaction();
        try {
            SQLQuery sq = sess.createSQLQuery(sql);
            setParameters(sq, args);
            return sq.list();
        } catch (javax.persistence.PersistenceException e) {
            if (sess.getTransaction() != null) {
                sess.getTransaction().rollback();
            }

            if(sess!=null&&sess.isOpen()) {
                sess.close();
            }
            throw e;
        }finally {
            // The isOpen check keeps this from acting again when the catch block has already
            // closed the session.
            if(sess!=null&&sess.isOpen()) {
                sess.close();
            }
        }

    }

    @Override
    public List<?> sql(String dbName, String sql, List<Object> args) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql);
        if (args != null && args.size() > 0)
            for (int i = 0; i < args.size(); i++)
                sq.setParameter(i, args.get(i));

        return sq.list();
    }

    @Override
    public List<?> sql(Class<?> cls, String sql, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session sess = sf.getCurrentSession();
        SQLQuery sq = sess.createSQLQuery(sql).addEntity(cls);
        setParameters(sq, args);
        return sq.list();
    }

    @Override
    public List<Map<String, Object>> queryByNameAsEentityMap(String dbName, String queryName) {

        // Named queries here run on the current session of the factory chosen by dbName, and each
        // row comes back as an alias-keyed map.
        Session session = this.getSession(dbName);

        return session.getNamedQuery(queryName)
                .setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<Map<String, Object>> queryByNameAsEentityMap(String dbName, String queryName, Object arg) {
        // The single argument is wrapped in a one-element array and bound at position 0. A null
        // arg is still bound as null, not skipped.
        return this.queryByNameAsEentityMap(dbName, queryName, new Object[]{arg});
    }

    @Override
    public List<Map<String, Object>> queryByNameAsEentityMap(String dbName, String queryName, Object[] values) {
        Session session = this.getSession(dbName);
        Query query = session.getNamedQuery(queryName);
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                query.setParameter(i, values[i]);
            }
        }

        return query.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<Map<String, Object>> queryByNameAsEentityMap(String dbName, String queryName, String argName,
            Object argValue) {
        // A one-entry map sends the value through the named-parameter binder, so an array or
        // collection argValue is expanded as a list.
        Map map = new HashMap();
        map.put(argName, argValue);
        return this.queryByNameAsEentityMap(dbName, queryName, map);
    }

    @Override
    public List<Map<String, Object>> queryByNameAsEentityMap(String dbName, String queryName, Map<String, Object> args) {

        Session session = this.getSession(dbName);
        Query query = session.getNamedQuery(queryName);
        setParameters(query, args);
        return query.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List queryByName(Class<?> cls, String queryName, Object[] args) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        // Rows keep the named query's own result form rather than being turned into maps.
        // Arguments are bound from position 0.
        Query query = session.getNamedQuery(queryName);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                query.setParameter(i, args[i]);
            }
        }

        return query.list();
    }

    @Override
    public List<?> queryByName(Class<?> cls, String queryName, Map<String, Object> args) {
        Session session = getSession(cls);
        Query query = session.getNamedQuery(queryName);
        setParameters(query, args);
        return query.list();
    }

    /**
     * Reads every remaining row of the ResultSet into a HashMap keyed by column name, lower-cased
     * when isProperyToLower is set. Values pass through convertData only when timeConvert is set.
     * Both flags are unboxed, so null for either throws. The ResultSet is advanced to its end but
     * not closed here.
     */
    public List<Map<String, Object>> convertList(ResultSet resultSet, Boolean isProperyToLower, Boolean timeConvert)
            throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        ResultSetMetaData md = resultSet.getMetaData();
        int columnCount = md.getColumnCount();
        while (resultSet.next()) {
            Map<String, Object> rowData = new HashMap<String, Object>();
            // JDBC columns are 1-based, so i runs from 1 to columnCount inclusive. Columns with
            // the same name overwrite each other in the row map.
            for (int i = 1; i <= columnCount; i++) {
                rowData.put(isProperyToLower ? md.getColumnName(i).toLowerCase() : md.getColumnName(i),
                        timeConvert ? convertData(resultSet.getObject(i)) : resultSet.getObject(i));
            }
            list.add(rowData);
        }
        return list;
    }

    /**
     * Oracle Timestamp转换为UTC时间
     *
     * @param value
     * @return
     * @throws SQLException
     */
    private static Object convertData(final Object value) throws SQLException {
        // Only Oracle TIMESTAMP values are converted, to a java.util.Date with the same epoch
        // milliseconds, which drops any precision below a millisecond. Every other value,
        // including null, is returned unchanged.
        if (value instanceof TIMESTAMP) {
            return new Date(((TIMESTAMP) value).timestampValue().getTime());
        }
        return value;
    }

    @Override
    public Session getSession(String dbName) {
        // The private lookup throws a HibernateException for an empty dbName before any session is
        // touched.
        SessionFactory sf = this.getSessionFactory(dbName);
        return sf.getCurrentSession();
    }

    @Override
    public Session getSession(Class<?> clz) {
        HibernateTemplate hds = getHibernateTemplate(clz);
        SessionFactory sf = hds.getSessionFactory();
        return sf.getCurrentSession();
    }

    @Override
    public Session getLocalSession(Class<?> clz) {

        // Opens a new session on every call. The caller owns it and must close it, as the local*
        // methods here do in finally.
        SessionFactory sf = this.sessionFactoryManager.getLocalSessionFactory(clz);

        return sf.openSession();
    }

    @Override
    public Session getLocalSession(String dbName) {

        SessionFactory sf = this.sessionFactoryManager.getLocalSessionFactory(dbName);

        return sf.openSession();
    }

    private SessionFactory getSessionFactory(String dbName) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        return hds.getSessionFactory();
    }

    @Override
    public boolean checkDbExist(String dbName) {
        // Queries the manager directly, without the empty-name check used by the other lookups.
        if (this.sessionFactoryManager.getSessionFactory(dbName) == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean updateDataMapping(String dbName, Configuration cfg) {
        // Builds a registry from cfg/hibernate.cfg.xml, builds a SessionFactory from its metadata
        // and closes that factory at once without keeping it. The factory that is stored under
        // dbName is the one built from cfg. The method returns true whenever no exception is
        // thrown.
        StandardServiceRegistry registry = new StandardServiceRegistryBuilder()
                .configure("cfg/hibernate.cfg.xml").build();
        MetadataSources sources = new MetadataSources(registry);
        sources.buildMetadata().buildSessionFactory().close();
        SessionFactory sf = cfg.buildSessionFactory();

        this.sessionFactoryManager.updateSessionFactory(dbName, sf);
        return true;
    }

    @Override
    public void save(String dbName, String entityName, Object obj) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        // saveOrUpdate by entity name on the dbName factory. No guid is assigned on this path.
        hds.saveOrUpdate(entityName, obj);

    }

    @Override
    public void delete(String dbName, String entityName, Object obj) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        hds.delete(entityName, obj);

    }

    @Override
    public Object get(String dbName, String entityName, Serializable id) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        // Returns null when no row of that entity name has the id.
        return hds.get(entityName, id);

    }

    @Override
    public void merge(Object ser) {
        HibernateTemplate hds = getHibernateTemplate(ser);
        // merge copies the state of ser onto a persistent instance. ser itself stays detached, and
        // the merged instance is not returned to the caller.
        hds.merge(ser);
    }

    @Override
    public List<Map<String, Object>> localQueryMap(String dbName, String sql) {
        // Passes an empty array, so no parameters are bound and the SQL must contain no
        // placeholders.
        return this.localQueryMap(dbName, sql, new Object[0]);
    }

    /* (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#localQueryMap(java.lang.String, java.lang.String, java.util.Map)
     */
    @Override
    public List<Map<String, Object>> localQueryMap(String dbName, String sql, Map<String, Object> args) {

        Session session = null;
        try {
            // Opens a local session, delegates to the session overload and closes the session in
            // finally. Any exception is wrapped in a RuntimeException that carries the original
            // message.
            session = this.getLocalSession(dbName);
            return this.localQueryMap(session, sql, args);

        } catch (Exception e1) {
            throw new RuntimeException(e1.getMessage(), e1);

        } finally {
            if (session != null) {
                session.close();
            }
        }

    }

    /* (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#localQueryMap(java.lang.String, java.lang.String, java.lang.Object[])
     */
    @Override
    public List<Map<String, Object>> localQueryMap(String dbName, String sql, Object[] args) {

        Session session = null;
        try {
            session = this.getLocalSession(dbName);
            return this.localQueryMap(session, sql, args);

        } catch (Exception e1) {
            throw new RuntimeException(e1.getMessage(), e1);

        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    @Override
    public List<Map<String, Object>> localQueryMap(String dbName, String sql, Collection<?> args) {
        Session session = null;
        try {
            session = this.getLocalSession(dbName);
            return this.localQueryMap(session, sql, args);

        } catch (Exception e1) {
            throw new RuntimeException(e1.getMessage(), e1);

        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.melnelor.bdf.base.data.HibernateDao#localQueryMap(org.hibernate.Session, java.lang.String, java.util.Map)
     */
    @Override
    public List<Map<String, Object>> localQueryMap(Session session, String sql, Map<String, Object> args) {
        // MANUAL flush mode keeps the query from flushing pending changes first, and default
        // read-only stops loaded entities from being dirty-checked. Both settings stay on the
        // session after the call, so a caller that passes its own session keeps them.
        session.setFlushMode(FlushMode.MANUAL);
        session.setDefaultReadOnly(true);
        SQLQuery query = session.createSQLQuery(sql);
        this.setParameters(query, args);
        return query.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<Map<String, Object>> localQueryMap(Session session, String sql, Object[] args) {
        session.setFlushMode(FlushMode.MANUAL);
        session.setDefaultReadOnly(true);
        SQLQuery query = session.createSQLQuery(sql);
        this.setParameters(query, args);
        return query.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<Map<String, Object>> localQueryMap(Session session, String sql, Collection<?> args) {
        session.setFlushMode(FlushMode.MANUAL);
        session.setDefaultReadOnly(true);
        SQLQuery query = session.createSQLQuery(sql);
        this.setParameters(query, args);
        return query.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();
    }

    @Override
    public List<?> criteria(Class<?> cls, Criterion criterion, Order... orders) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        Criteria criteria = session.createCriteria(cls);
        // A null criterion adds no filter. Orders apply in the order given, the first being the
        // primary sort key.
        if (criterion != null) {
            criteria.add(criterion);
        }
        if (orders != null && orders.length > 0) {
            for (Order order : orders) {
                criteria.addOrder(order);
            }
        }
        return criteria.list();
    }

    @Override
    public boolean exists(Class<?> cls, Criterion... criterions) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        Criteria criteria = session.createCriteria(cls);
        if (criterions != null && criterions.length > 0) {
            for (Criterion criterion : criterions) {
                criteria.add(criterion);
            }
        }
        // Parse.getInt converts the Long row count to int, and true means at least one matching
        // row. With no criterions this checks whether the table has any row at all.
        int count = Parse.getInt(criteria.setProjection(Projections.rowCount()).uniqueResult());
        return count > 0;
    }

    @Override
    public int executeHql(Class<?> cls, String hql, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        Query query = session.createQuery(hql);
        this.setParameters(query, args);
        // Returns the number of rows the HQL update or delete affected.
        return query.executeUpdate();
    }

    @Override
    public List<?> criteria(Class<?> cls) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        Criteria c = session.createCriteria(cls);
        return c.list();
    }

    @Override
    public List<?> hql(Class<?> cls, String hql, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        Query query = session.createQuery(hql);
        this.setParameters(query, args);
        return query.list();
    }

    @Override
    public Object max(Class<?> cls, String propertyName, Criterion... criterions) {
        HibernateTemplate hds = getHibernateTemplate(cls);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        Criteria criteria = session.createCriteria(cls);
        if (criterions != null && criterions.length > 0) {
            for (int i = 0; i < criterions.length; i++) {
                criteria.add(criterions[i]);
            }
        }
        // The max projection sits in a projection list. uniqueResult returns the single maximum,
        // or null when no row matches.
        return criteria.setProjection(Projections.projectionList().add(Projections.max(propertyName))).uniqueResult();
    }

    @Override
    public int executeSql(String dbName, String sql, Map<String, Object> args) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        // The SQL query is held as a Query so that the shared named-parameter binder applies.
        Query query = session.createSQLQuery(sql);
        this.setParameters(query, args);
        return query.executeUpdate();
    }

    @Override
    public int executeSql(String dbName, String sql, Object[] args) {
        HibernateTemplate hds = getHibernateTemplate(dbName);
        SessionFactory sf = hds.getSessionFactory();
        Session session = sf.getCurrentSession();
        Query query = session.createSQLQuery(sql);
        this.setParameters(query, args);
        return query.executeUpdate();
    }

    @Override
    public int localExecuteSql(String dbName, String sql, Map<String, Object> args) {
        Session session = null;
        try {
            session = getLocalSession(dbName);
            // Runs in its own transaction on a newly opened local session and commits before
            // returning the count, so the change is committed independently of any transaction the
            // caller holds. Failures are wrapped in a RuntimeException, and the session is closed
            // in finally.
            session.beginTransaction();
            Query query = session.createSQLQuery(sql);
            this.setParameters(query, args);
            int count = query.executeUpdate();
            session.getTransaction().commit();
            return count;

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    @Override
    public int localExecuteSql(String dbName, String sql, Object[] args) {
        Session session = null;
        try {
            session = getLocalSession(dbName);
            // Same flow as the map overload, but binds args by position from index 0.
            session.beginTransaction();
            Query query = session.createSQLQuery(sql);
            this.setParameters(query, args);
            int count = query.executeUpdate();
            session.getTransaction().commit();
            return count;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    @Override
    public void callProcedure(String dbName, String sql, final Object[] args) {
        Session session = this.getSession(dbName);
        // doWork hands over the JDBC connection of the current session, so the call runs inside
        // the caller's transaction. JDBC parameters are 1-based, hence i + 1. The statement is
        // closed in finally even when executeUpdate throws.
        session.doWork(new org.hibernate.jdbc.Work() {
            @Override
            public void execute(Connection connection) throws SQLException {
                CallableStatement cstmt = connection.prepareCall(sql);
                try {
                    if (args != null && args.length > 0) {
                        for (int i = 0; i < args.length; i++) {
                            cstmt.setObject(i + 1, args[i]);
                        }
                    }
                    cstmt.executeUpdate();
                } finally {
                    cstmt.close();
                }
            }
        });
    }

    @Override
    public void localCallProcedure(String dbName, String sql, Object[] args) {


        Session session = null;

        try {
            session = this.getLocalSession(dbName);
            session.doWork(new org.hibernate.jdbc.Work() {
                @Override
                public void execute(Connection connection) throws SQLException {
                    // Autocommit is switched on for the newly opened session's connection so that
                    // the procedure's changes are committed on their own, since no Hibernate
                    // transaction is begun here.
                    connection.setAutoCommit(true);
                    CallableStatement cstmt = connection.prepareCall(sql);
                    try {
                        if (args != null && args.length > 0) {
                            for (int i = 0; i < args.length; i++) {
                                cstmt.setObject(i + 1, args[i]);
                            }
                        }
                        cstmt.executeUpdate();
                    } finally {
                        cstmt.close();
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (session != null)
                session.close();
        }
    }

    @Override
    public List<Map<String, Object>> localQueryMap(String dbName, String sql, Integer pageNum, Integer pageSize, Map<String, Object> args) {
        Session session = null;
        try {
            // Combines the local read-only session of localQueryMap with the 1-based paging used
            // elsewhere. pageNum and pageSize are unboxed, so neither may be null; for example,
            // page 4 of 25 gives offset 75.
            session = this.getLocalSession(dbName);
            session.setFlushMode(FlushMode.MANUAL);
            session.setDefaultReadOnly(true);
            SQLQuery query = session.createSQLQuery(sql);

            if (pageNum < 1)
                pageNum = 1;
            if (pageSize < 1)
                pageSize = 1;
            pageNum = pageNum - 1;
            int begin = pageNum * pageSize;
            query.setFirstResult(begin);
            query.setMaxResults(pageSize);

            this.setParameters(query, args);
            return query.setResultTransformer(org.hibernate.transform.Transformers.ALIAS_TO_ENTITY_MAP).list();

        } catch (Exception e1) {
            throw new RuntimeException(e1.getMessage(), e1);

        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    @Override
    public Criterion buildIn(String propertyName, Collection<?> values) {
        // Splits large value sets into chunks of InLimit and ORs them. With InLimit 800, 1700
        // values give in(800) OR in(800) OR in(100), while exactly 800 values stay in one in
        // clause. A null collection throws.
        if (values.size() <= InLimit) {
            return Restrictions.in(propertyName, values);
        } else {
            Disjunction disjunction = Restrictions.disjunction();
            List vList = new ArrayList();
            Iterator<?> iterator = values.iterator();
            while (iterator.hasNext()) {
                vList.add(iterator.next());
                // After each full chunk a new list is started, so earlier chunks keep their
                // elements. The partial chunk left over is added after the loop.
                if (vList.size() == InLimit) {
                    disjunction.add(Restrictions.in(propertyName, vList));
                    vList = new ArrayList();
                }
            }
            if (vList.size() > 0) {
                disjunction.add(Restrictions.in(propertyName, vList));
            }
            return disjunction;
        }
    }

    @Override
    public Criterion buildIn(String propertyName, Object[] values) {
        // Same chunking as the Collection overload, walking the array by index. For 801 values
        // with InLimit 800 the result is in(800) OR in(1).
        if (values.length <= InLimit) {
            return Restrictions.in(propertyName, values);
        } else {

            Disjunction disjunction = Restrictions.disjunction();
            List vList = new ArrayList();
            for (int i = 0; i < values.length; i++) {
                vList.add(values[i]);
                if (vList.size() == InLimit) {
                    disjunction.add(Restrictions.in(propertyName, vList));
                    vList = new ArrayList();
                }
            }
            if (vList.size() > 0) {
                disjunction.add(Restrictions.in(propertyName, vList));
            }
            return disjunction;
        }
    }

    @Override
    public void updateSessionFactory(String dbName, MetadataSources metadataSources) {
        // Passes the new mapping sources straight to the manager, which decides how the factory
        // under dbName is rebuilt.
        this.sessionFactoryManager.updateSessionFactory(dbName, metadataSources);
    }

}
