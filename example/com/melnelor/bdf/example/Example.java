/*
 * Shows a client setup of the library from a Spring XML file, then runs two transactions through
 * TransactionTemplate. The first stores two Book entities through the DAO. The second reads them
 * back through dao.criteria, passing Order.asc on title. The list is then wrapped in a success
 * Result and printed as JSON.
 */
package com.melnelor.bdf.example;

import com.melnelor.bdf.base.data.HibernateDao;
import com.melnelor.bdf.base.executor.Executor;
import com.melnelor.bdf.base.result.Result;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.criterion.Order;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * An application's use of bdf-base: a Spring context wires the library, two books are stored
 * through the DAO in a transaction, read back and printed as Result JSON.
 */
public class Example {

	/**
	 * Stored as a table by the JPA mapping, with the id filled in when the row is saved.
	 */
	@Entity
	public static class Book {
		@Id
		@GeneratedValue
		private Long id;
		private String title;

		/**
		 * JPA needs a no-argument constructor to build instances when loading rows.
		 */
		public Book() {
		}

		public Book(String title) {
			this.title = title;
		}

		public Long getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * Prints a start line from execute; dispose does nothing because it holds no resources.
	 */
	public static class Greeting implements Executor {
		public void execute() {
			System.out.println("bdf-base context started");
		}

		public void dispose() {
		}
	}

	public static void main(String[] args) {
		// The path is resolved against the working directory, so the program must be started from
		// the project root.
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("example/example-context.xml");
		try {
			HibernateDao dao = context.getBean(HibernateDao.class);
			// Both the DAO and the transaction manager are looked up by type, so the context must
			// define exactly one bean of each.
			TransactionTemplate tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
			// Both saves run in one transaction, so they commit together or not at all.
			tx.execute(status -> {
				dao.save(new Book("Spring MVC"));
				dao.save(new Book("Hibernate"));
				return null;
			});
			List<?> books = tx.execute(status -> dao.criteria(Book.class, null, Order.asc("title")));
			System.out.println(new Result("success", books).toJson());
		} finally {
			context.close();
		}
	}
}
