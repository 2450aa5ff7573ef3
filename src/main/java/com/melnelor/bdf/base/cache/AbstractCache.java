/*
 * Holds the name and last update time shared by ICache implementations, while each subclass
 * supplies its own keys through getKeys.
 */
package com.melnelor.bdf.base.cache;

import java.util.Date;

/**
 * 缓存基类，保存缓存名称和最后更新时间
 */
public abstract class AbstractCache implements ICache {

	private String name;

	/**
	 * Stays null until setLastUpdateTime is called.
	 */
	private Date lastUpdateTime;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	@Override
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Subclasses return the keys they currently hold.
	 */
	protected abstract Object[] getKeys();
}
