package com.melnelor.bdf.base.data.impl;

/**
 * 数据源配置
 */
public class DataSourceConfig {
}
