/*
 * Entity contract for a GUID property mapped to a 64-character GUID column.
 */
package com.melnelor.bdf.base.data;

import javax.persistence.Column;

/**
 * @Description: Guid接口
 */
public interface HasGuid {

	@Column(name = "GUID", length = 64)
	public String getGuid();

	public void setGuid(String guid);

}
