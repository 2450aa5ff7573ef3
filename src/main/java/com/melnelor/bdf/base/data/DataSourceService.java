/*
 * Exposes data source configurations in a map keyed by name.
 */
package com.melnelor.bdf.base.data;

import com.melnelor.bdf.base.data.impl.DataSourceConfig;

import java.util.Map;

public interface DataSourceService {

	public Map<String, DataSourceConfig> getDataSourceMap();
}
