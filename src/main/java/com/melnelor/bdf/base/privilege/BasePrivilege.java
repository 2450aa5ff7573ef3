package com.melnelor.bdf.base.privilege;

/**
 * 权限接口
 *
 */
public interface BasePrivilege {
	/**
	 * 获取权限名称
	 * @return 权限名称
	 */
	public String getName();
	
	/**
	 * 获取权限ID
	 * @return 权限ID
	 */
	public Integer getId();
}
