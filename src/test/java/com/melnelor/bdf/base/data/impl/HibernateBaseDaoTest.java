/*
 * Runs HibernateBaseDao against in-memory H2 databases. wire builds one factory for Item and Tag,
 * registers it under main (the name Item's @DataBase gives) and under the entities' package, and
 * points a TransactionTemplate at that same factory. Dao calls made inside tx.execute therefore
 * join the template's transaction. Before each test the Item table is reset to pen 3, ink 5 and
 * pad 1, and the BUMP alias is created. Calls named local or NoTransaction are made outside tx.
 * All tests share the static dao, manager and factory.
 */
package com.melnelor.bdf.base.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melnelor.bdf.base.GlobalContextInitializer;
import com.melnelor.bdf.base.data.DataBase;
import com.melnelor.bdf.base.data.HasGuid;
import com.melnelor.bdf.base.data.Model2DatabaseService;

import java.sql.Timestamp;
import java.sql.Types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.PersistenceException;

import org.hibernate.LockMode;
import org.hibernate.PessimisticLockException;
import oracle.sql.TIMESTAMP;

import org.h2.tools.SimpleResultSet;
import org.hibernate.SessionFactory;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.H2Dialect;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.support.TransactionTemplate;

public class HibernateBaseDaoTest {

	@Entity(name = "Item")
	@DataBase("main")
	@NamedQuery(name = "itemsNamed", query = "select i.name as name, i.qty as qty from Item i where i.name = :name")
	public static class Item implements HasGuid {
		@Id
		@GeneratedValue
		Long id;
		String guid;
		String name;
		Integer qty;

		public Item() {
		}

		Item(String name, int qty) {
			this.name = name;
			this.qty = qty;
		}

		public String getGuid() {
			return guid;
		}

		public void setGuid(String guid) {
			this.guid = guid;
		}
	}

	@Entity(name = "Tag")
	public static class Tag {
		@Id
		@GeneratedValue
		Long id;
		String label;
	}

	static SessionFactory factory;
	static Map<String, SessionFactory> factories = new HashMap<String, SessionFactory>();
	static SessionFactoryManagerImpl manager = new SessionFactoryManagerImpl();
	static HibernateBaseDao dao = new HibernateBaseDao();
	static TransactionTemplate tx;

	/**
	 * Builds a factory for the given classes on a named in-memory H2 database. DB_CLOSE_DELAY=-1
	 * keeps that database alive after its connections close, so later factories using the same
	 * name see the same tables and rows.
	 */
	static SessionFactory factory(String db, Class<?>... classes) throws Exception {
		LocalSessionFactoryBean bean = new LocalSessionFactoryBean();
		bean.setDataSource(new DriverManagerDataSource("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1"));
		bean.setAnnotatedClasses(classes);
		Properties properties = new Properties();
		properties.put("hibernate.dialect", H2Dialect.class.getName());
		properties.put("hibernate.hbm2ddl.auto", "create");
		bean.setHibernateProperties(properties);
		bean.afterPropertiesSet();
		return bean.getObject();
	}

	@BeforeClass
	public static void wire() throws Exception {
		factory = factory("dao", Item.class, Tag.class);
		factories.put("main", factory);
		// Item and Tag share a package, so this one key serves package lookups for both.
		factories.put(Tag.class.getPackage().getName(), factory);
		manager.setSessionFactoryMap(factories);
		// The local map starts as a separate copy of the same entries.
		manager.setLocalSessionFactoryMap(new HashMap<String, SessionFactory>(factories));
		dao.setSessionFactoryManager(manager);
		// The template and the dao share one factory, so dao calls inside tx.execute run in the
		// template's transaction.
		tx = new TransactionTemplate(new HibernateTransactionManager(factory));
	}

	@Before
	public void rows() {
		tx.execute(s -> {
			dao.executeSql("main", "delete from Item", new Object[0]);
			// Registers BUMP as an H2 alias to the static bump method, which is then called like a
			// stored procedure; if not exists lets this run again before every test.
			dao.sqlExecute("main", "create alias if not exists BUMP for \"" + getClass().getName() + ".bump\"", null);
			// qty sums to 9 (3 + 5 + 1), which the SQLUnique check relies on.
			dao.saveAll(Item.class, Arrays.asList(new Item("pen", 3), new Item("ink", 5), new Item("pad", 1)));
			return null;
		});
	}

	@Test
	public void crudReachesTheDatabaseAndGivesAGuid() {
		Item saved = tx.execute(s -> (Item) dao.save(new Item("cup", 2)));
		assertEquals(32, saved.getGuid().length());
		tx.execute(s -> {
			Item item = (Item) dao.get(Item.class, saved.id);
			item.qty = 9;
			dao.update(item);
			return null;
		});
		assertEquals(Integer.valueOf(9), tx.execute(s -> dao.getObject(Item.class, saved.id).qty));
		// With the package key gone, the delete has to find Item's factory through @DataBase main.
		factories.remove(Item.class.getPackage().getName());
		try {
			tx.execute(s -> {
				dao.delete(dao.load(Item.class, saved.id));
				return null;
			});
		} finally {
			// The key is put back in finally, so a failure here cannot leave Tag unresolvable for
			// later tests.
			factories.put(Tag.class.getPackage().getName(), factory);
		}
		assertNull(tx.execute(s -> dao.getObject(Item.class, saved.id)));

		Tag tag = new Tag();
		tag.label = "by package";
		tx.execute(s -> {
			dao.saveOrUpdate(tag);
			return null;
		});
		// rows never clears Tag, so this count of 1 holds only while no other test saves a Tag.
		assertEquals(1, (int) tx.execute(s -> dao.criteria(Tag.class).size()));
	}

	@Test
	public void criteriaPageOrderLockCountExistsAndMax() {
		List<Criterion> positive = Collections.<Criterion>singletonList(Restrictions.gt("qty", 0));
		// Sorted by qty, the rows are pad, pen and ink; with 2, 2 only ink, the third row, comes
		// back, as page 2 of size 2 would give.
		List<?> page = tx.execute(s -> dao.criteria(Item.class, positive, Order.asc("qty"), 2, 2));
		assertEquals(1, page.size());
		assertEquals("ink", ((Item) page.get(0)).name);
		assertEquals(1, (int) tx.execute(s -> dao.criteria(Item.class, positive, 0, 1).size()));
		assertEquals(3, (int) tx.execute(s -> dao.criteria(Item.class, positive, LockMode.PESSIMISTIC_WRITE).size()));
		// A null criterion list is accepted, and descending order puts ink, with qty 5, first.
		assertEquals("ink", ((Item) tx.execute(s -> dao.criteria(Item.class, null, Order.desc("qty"))).get(0)).name);
		assertEquals(2, (int) tx.execute(s -> dao.count(Item.class, Collections.<Criterion>singletonList(Restrictions.ge("qty", 3)))));
		assertTrue(tx.execute(s -> dao.exists(Item.class, Restrictions.eq("name", "ink"))));
		assertFalse(tx.execute(s -> dao.exists(Item.class, Restrictions.eq("name", "none"))));
		assertEquals(5, ((Number) tx.execute(s -> dao.max(Item.class, "qty"))).intValue());
	}

	@Test
	public void queriesTakeNamedPositionalListAndArrayParameters() {
		Map<String, Object> names = new HashMap<String, Object>();
		names.put("names", new String[] { "pen", "ink" });
		// An array value for :names is expanded into the in list, matching pen and ink.
		assertEquals(2, (int) tx.execute(s -> dao.sql("main", "select * from Item where name in (:names)", names).size()));
		names.put("names", Arrays.asList("pad"));
		assertEquals(1, (int) tx.execute(s -> dao.hql(Item.class, "from Item where name in (:names)", names).size()));
		// Positional ? parameters come from the array; H2 reports column names in upper case,
		// hence NAME.
		List<Map<String, Object>> rows = tx.execute(s -> dao.sqlAsMapByArray("main", "select name from Item where qty > ? order by qty", new Object[] { 2 }));
		assertEquals("pen", rows.get(0).get("NAME"));
		assertEquals("ink", rows.get(1).get("NAME"));
		assertEquals(1, (int) tx.execute(s -> dao.sql("main", "select * from Item where qty = ?", Arrays.<Object>asList(5)).size()));
		assertEquals(2, (int) tx.execute(s -> dao.sqlAsMapByCollection("main", "select * from Item where qty < ?", Arrays.asList(5)).size()));
		assertEquals(3, (int) tx.execute(s -> dao.HQL("main", "from Item").size()));
		// qty > 1 matches pen and ink; 2, 1 leaves one of them, as page 2 of size 1 would.
		assertEquals(1, (int) tx.execute(s -> dao.HQLPage("main", "from Item where qty > ?", 2, 1, Arrays.<Object>asList(1)).size()));
		assertEquals(2, (int) tx.execute(s -> dao.SQLPageToType(Item.class, "select * from Item", 1, 2, null).size()));
		assertEquals(9, ((Number) tx.execute(s -> dao.SQLUnique("main", "select sum(qty) from Item", null))).intValue());

		Map<String, Object> pen = Collections.<String, Object>singletonMap("name", "pen");
		// Rows of a named query are keyed by its select aliases, so qty is lower-case here.
		assertEquals(3, tx.execute(s -> dao.queryByNameAsEentityMap("main", "itemsNamed", pen)).get(0).get("qty"));
		assertEquals(1, (int) tx.execute(s -> dao.queryByName(Item.class, "itemsNamed", pen).size()));
		LinkedHashMap<String, Object> row = tx.execute(s -> dao.sqlAsLinkedHashMap("main", "select qty, name, id from Item where name = :name", pen)).get(0);
		// The linked map keeps the column order of the select list.
		assertEquals(Arrays.asList("QTY", "NAME", "ID"), new ArrayList<String>(row.keySet()));
	}

	@Test
	public void aLockedSqlQueryHoldsItsRowsUntilTheTransactionEnds() {
		Map<String, Object> pen = Collections.<String, Object>singletonMap("name", "pen");
		List<Map<String, Object>> locked = new ArrayList<Map<String, Object>>();
		try {
			tx.execute(s -> {
				// pen's row is locked for update inside tx, so the local update of that row cannot
				// get the lock and fails.
				locked.addAll(dao.sqlAsMapWithEntityName("main", "Item", "select qty from Item where name = :name", pen, LockMode.PESSIMISTIC_WRITE));
				return dao.localExecuteSql("main", "update Item set qty = 0 where name = :name", pen);
			});
			fail("a locked row was updated");
		} catch (RuntimeException expected) {
			// The lock failure arrives wrapped, with PessimisticLockException as its cause.
			assertTrue(expected.getCause() instanceof PessimisticLockException);
		}
		// The rows read under the lock are kept and show pen's original qty of 3.
		assertEquals(3, locked.get(0).get("QTY"));
	}

	@Test
	public void entityNameCallsExecutesAndProcedures() {
		Item cup = new Item("cup", 4);
		tx.execute(s -> {
			// Saves by database and entity name, here the class name, instead of resolving the
			// factory by class.
			dao.save("main", Item.class.getName(), cup);
			return null;
		});
		assertEquals("cup", ((Item) tx.execute(s -> dao.get("main", Item.class.getName(), cup.id))).name);
		assertEquals(1, (int) tx.execute(s -> dao.criteria("main", Item.class.getName(), Collections.<Criterion>singletonList(Restrictions.eq("name", "cup")), null).size()));

		Map<String, Object> qty = Collections.<String, Object>singletonMap("qty", 0);
		// Four rows now exist (pen, ink, pad and cup), and the HQL update reports all four.
		assertEquals(4, (int) tx.execute(s -> dao.executeHql(Item.class, "update Item set qty = :qty", qty)));
		assertTrue(tx.execute(s -> dao.sqlExecute("main", "update Item set qty = 1 where name = 'cup'", null)));
		tx.execute(s -> {
			// BUMP adds 1 to cup's qty, so the 1 set above becomes 2.
			dao.callProcedure("main", "{call BUMP(?)}", new Object[] { "cup" });
			return null;
		});
		assertEquals(2, tx.execute(s -> dao.getObject(Item.class, cup.id).qty).intValue());
	}

	@Test
	public void localCallsRunOutsideTheTransactionOnTheLocalFactory() {
		Map<String, Object> pen = Collections.<String, Object>singletonMap("name", "pen");
		// These calls are made outside tx.execute, so they cannot rely on a surrounding
		// transaction.
		assertEquals(3, dao.localQueryMap("main", "select * from Item").size());
		assertEquals(3, dao.localQueryMap("main", "select qty from Item where name = :name", pen).get(0).get("QTY"));
		assertEquals(1, dao.localQueryMap("main", "select * from Item where qty = ?", Arrays.asList(5)).size());
		// Ordered by qty, the rows are pad, pen and ink; with 1, 1 the first row, pad, comes back,
		// so the numbers act as page 1 of size 1 rather than an offset of 1.
		assertEquals("pad", dao.localQueryMap("main", "select name from Item order by qty", 1, 1, null).get(0).get("NAME"));
		assertEquals(1, dao.localExecuteSql("main", "update Item set qty = 7 where name = :name", pen));
		// pen was set to 7 and every row now gains 1, so pen reaches 8, and BUMP then takes it to
		// 9.
		assertEquals(3, dao.localExecuteSql("main", "update Item set qty = qty + ?", new Object[] { 1 }));
		dao.localCallProcedure("main", "{call BUMP(?)}", new Object[] { "pen" });
		assertEquals(9, ((Number) dao.LocalSQLUnique("main", "select qty from Item where name = :name", pen)).intValue());
		assertEquals(1, dao.sqlNoTransaction("main", "select * from Item where name = :name", pen).size());
		try {
			dao.sqlNoTransaction("main", "select * from NoSuchTable", null);
			// A failed query must throw PersistenceException instead of returning an empty list.
			fail("a failed query passes as no rows");
		} catch (PersistenceException expected) {
		}
		assertEquals(3, dao.getLocalSession(Item.class).createQuery("from Item").list().size());
	}

	@Test
	public void anUnknownLocalDatabaseIsAskedOfTheModelService() {
		GenericApplicationContext context = new GenericApplicationContext();
		context.getBeanFactory().registerSingleton("initializer", new GlobalContextInitializer());
		// Registered so the dao can ask it for a factory the dao does not hold; only remote yields
		// one, the shared factory.
		context.getBeanFactory().registerSingleton("model2DatabaseService", new Model2DatabaseService() {
			public SessionFactory createSessionFactory(String packName) {
				return "remote".equals(packName) ? factory : null;
			}

			public Map<String, DataSourceConfig> getConfigMap() {
				return null;
			}

			public SessionFactory createTable(String packName, List<String> entityNames) {
				return null;
			}

			public Configuration getConfiguration(String packName) {
				return null;
			}

			public StandardServiceRegistry getStandardServiceRegistry(String packName) {
				return null;
			}
		});
		context.refresh();
		// remote was never put in either map, so this query is served by the factory the model
		// service returns.
		assertEquals(3, dao.localQueryMap("remote", "select * from Item").size());
		assertTrue(dao.checkDbExist("main"));
		// Being served on demand does not make remote count as an existing database.
		assertFalse(dao.checkDbExist("remote"));
	}

	@Test
	public void swappedFactoriesReplaceTheOldAndCloseTheOneBefore() throws Exception {
		SessionFactory original = factory("swap", Tag.class);
		factories.put("swap", original);
		// The first swap replaces original but leaves it open.
		dao.updateSessionFactory("swap", tagSources());
		SessionFactory first = manager.getSessionFactory("swap");
		assertFalse(original.isClosed());
		assertEquals(0, first.openSession().createQuery("from Tag").list().size());
		dao.updateSessionFactory("swap", tagSources());
		// The second swap closes original, the factory retired by the previous swap, while first,
		// retired just now, stays open.
		assertTrue(original.isClosed());
		assertFalse(first.isClosed());

		Configuration cfg = new Configuration().addAnnotatedClass(Item.class);
		cfg.setProperty(AvailableSettings.DIALECT, H2Dialect.class.getName());
		// This is the same URL as the shared factory, whose data DB_CLOSE_DELAY kept alive, so the
		// mapped factory sees the three items.
		cfg.setProperty(AvailableSettings.URL, "jdbc:h2:mem:dao");
		assertTrue(dao.updateDataMapping("mapped", cfg));
		assertEquals(3, dao.localQueryMap("mapped", "select * from Item").size());
	}

	/**
	 * Metadata for Tag with only the H2 dialect set, in the form updateSessionFactory takes.
	 */
	private static MetadataSources tagSources() {
		return new MetadataSources(new StandardServiceRegistryBuilder()
				.applySetting(AvailableSettings.DIALECT, H2Dialect.class.getName()).build()).addAnnotatedClass(Tag.class);
	}

	@Test
	public void buildInSplitsPastTheConfiguredLimit() {
		assertEquals(3, HibernateBaseDao.InLimit);
		// InLimit is 3, so two values fit in a single in clause.
		assertEquals("name in (pen, ink)", dao.buildIn("name", Arrays.asList("pen", "ink")).toString());
		Criterion split = dao.buildIn("name", Arrays.asList("pen", "ink", "pad", "cup"));
		// Four names split into groups of 3 and 1 joined by or; cup is absent from the rows, so 3
		// match.
		assertEquals("(name in (pen, ink, pad) or name in (cup))", split.toString());
		assertEquals(3, (int) tx.execute(s -> dao.criteria(Item.class, split).size()));
		Criterion array = dao.buildIn("qty", new Object[] { 1, 2, 4, 6, 7, 8, 9 });
		// Seven values form groups of 3, 3 and 1; of the stored quantities, only pad's 1 is
		// listed.
		assertEquals("(qty in (1, 2, 4) or qty in (6, 7, 8) or qty in (9))", array.toString());
		assertEquals(1, (int) tx.execute(s -> dao.criteria(Item.class, array).size()));
	}

	@Test
	public void convertListLowerCasesNamesAndTurnsOracleTimestampsIntoDates() throws Exception {
		Timestamp when = Timestamp.valueOf("2020-01-02 03:04:05");
		// With both flags true, names are lower-cased and the Oracle TIMESTAMP becomes a
		// java.util.Date for the same instant.
		Map<String, Object> row = dao.convertList(oracleRows(when), true, true).get(0);
		assertEquals("pen", row.get("name"));
		assertEquals(new Date(when.getTime()), row.get("when"));
		// With both flags false, the upper-case name and the raw TIMESTAMP are kept.
		assertTrue(dao.convertList(oracleRows(when), false, false).get(0).get("WHEN") instanceof TIMESTAMP);
	}

	/**
	 * A one-row result set holding an Oracle TIMESTAMP, built without an Oracle database.
	 */
	private static SimpleResultSet oracleRows(Timestamp when) {
		SimpleResultSet rows = new SimpleResultSet();
		rows.addColumn("NAME", Types.VARCHAR, 10, 0);
		rows.addColumn("WHEN", Types.TIMESTAMP, 0, 0);
		rows.addRow("pen", new TIMESTAMP(when));
		return rows;
	}

	/**
	 * Target of the BUMP alias: H2 passes the calling connection as the first argument, so the
	 * named item's qty is raised by 1 on that connection.
	 */
	public static void bump(java.sql.Connection connection, String name) throws java.sql.SQLException {
		connection.createStatement().executeUpdate("update Item set qty = qty + 1 where name = '" + name + "'");
	}
}
