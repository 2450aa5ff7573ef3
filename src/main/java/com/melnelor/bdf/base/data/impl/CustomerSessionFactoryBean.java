/*
 * Spring session factory bean that, just before building the factory, adds every .hbm.xml file
 * found directly in one folder to the Hibernate Configuration. The folder is PathUtil's class path
 * plus the package name built from dynamicPath and repository, with its dots turned back into
 * slashes. If the folder is missing or cannot be listed, no files are added and the factory is
 * built from the base configuration alone. The built factory is also kept in a field, and build
 * failures are logged and rethrown.
 */
package com.melnelor.bdf.base.data.impl;

import com.melnelor.bdf.util.data.DataUtil;
import com.melnelor.bdf.util.log.Loggers;
import com.melnelor.bdf.util.path.PathUtil;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.springframework.orm.hibernate3.annotation.AnnotationSessionFactoryBean;

/**
 * HibernateSessionFactory的子类
 * Hibernate会话工厂的子类，在生成会话工厂时，会自动将动态路径给定的文件夹中的hbm.xml格式的文件都生成到
 * 返回的SessionFactory中。当然也可以把动态路径的值设置为空。
 * 
 */
public class CustomerSessionFactoryBean extends AnnotationSessionFactoryBean {

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * When DataUtil.isNullOrEmpty reports it blank, it is skipped; otherwise it is appended after
	 * dynamicPath as one more folder level.
	 */
	private String repository;// 存放映射资源文件的加，可以为空
	
	private String configSql;
	
	public String getRepository() {
		return repository;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	public String getConfigSql() {
		return configSql;
	}

	public void setConfigSql(String configSql) {
		this.configSql = configSql;
	}

	private String dynamicPath; // 动态映射路径，形如：com/melnelor/bdm，相对于项目/src目录的相对路径
	
	public String getDynamicPath() {
		return dynamicPath;
	}

	public void setDynamicPath(String dynamicPath) {
		this.dynamicPath = dynamicPath;
	}

	/**
	 * Holds the most recently built factory; each newSessionFactory call overwrites it.
	 */
	private SessionFactory sessionFactory;

	/**
	 * 重写父类的构建SessionFactory方法，并在此基础上扩充动态映射文件功能
	 */
	@Override
	protected SessionFactory newSessionFactory(Configuration config) throws HibernateException {
		String path = getAbsoluteDynamicPath(); // 动态映射文件的绝对路径
		File root = new File(path);
		// listFiles is not recursive, so mapping files in subfolders are not picked up.
		File[] fileArray = root.listFiles(new FilenameFilter() {// 查询动态映射文件下的hbm文件
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".hbm.xml");
					}
				});

		// listFiles returns null when the path is not a readable directory; the empty array keeps
		// the loop from failing.
		fileArray = fileArray == null ? new File[0] : fileArray;
		for (File file : fileArray) {
			logger.info(String.format("添加动态映射文件[%s]到Configuration中...",file.getAbsolutePath()));
			config.addFile(file);
		}

		// The exception is printed, logged and rethrown, so the caller still sees the original
		// failure.
		try {
			sessionFactory = super.newSessionFactory(config);
		} catch (HibernateException e) {
			e.printStackTrace();
			Loggers.error(e);
			throw e;
		}

		logger.info("重建buildSessionFactory...");

		return sessionFactory;
	}

	/**
	 * 重新获取动态映射文件夹在硬盘上的绝对路径
	 * 
	 */
	protected String getAbsoluteDynamicPath() { // 取得该类所在文件夹的绝对路径
		String result = PathUtil.getClassPath();
		String temp = getPackageName().replace('.', '/');
		// Example: dynamicPath "/com/melnelor/bdm/" and repository "model" give package
		// com.melnelor.bdm.model, so the folder becomes the class path plus
		// com/melnelor/bdm/model/. An empty package leaves the class path itself.
		if (temp.length() != 0) {
			result = result + temp + "/";
		}
		return result;
	}

	/**
	 * 获取动态映射文件夹的相对路径
	 * 
	 */
	protected String getPackageName() {
		String result = this.getDynamicPath() == null ? "" : this.getDynamicPath();
		// Only one leading and one trailing slash are removed.
		if (result.startsWith("/")) {
			result = result.substring(1);
		}
		if (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		if (!DataUtil.isNullOrEmpty(getRepository())) {
			if (result.length() == 0) {
				result = getRepository();
			} else {
				result = result + "/" + getRepository();
			}
		}
		return result.replace('/', '.');
	}
}
