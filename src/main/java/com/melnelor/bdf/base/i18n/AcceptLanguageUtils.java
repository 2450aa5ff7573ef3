/*
 * Maps an Accept-Language header to a Locale using a table loaded once from locale/i18n.properties
 * on the classpath. The header's first language tag is normalized and looked up. The mapped
 * string, or "en" by default, is split on underscores into language, country and variant.
 */
package com.melnelor.bdf.base.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 通过HttpServletRequest请求头信息转换为Locale
 */
public class AcceptLanguageUtils {
	private static Logger logger = LogManager.getLogger(AcceptLanguageUtils.class);
	
	/**
	 * Keys are stored lower-cased so they match the lower-cased header, whatever case the
	 * properties file uses.
	 */
	private static HashMap<String, String> i18nMap = new HashMap<>();
	
	//静态构造方法用于加载i18n映射关系
	static {
		Properties i18nProperties = new Properties();
		try {
			logger.log(Level.INFO, "Start loading i18n.properties");
			InputStream inputStream =  AcceptLanguageUtils.class.getClassLoader()
					.getResourceAsStream("locale/i18n.properties");
			i18nProperties.load(inputStream);
			inputStream.close();
			logger.log(Level.INFO, "The i18n.properties is loaded");
		}catch(IOException e) {
			logger.log(Level.ERROR, "The i18n.properties failed to load", e);
		}
		
		// Also runs after a load failure; the map then stays empty and every lookup returns the
		// default.
		for(Object objKey : i18nProperties.keySet()) {
			i18nMap.put(objKey.toString().toLowerCase(), i18nProperties.getProperty(objKey.toString()));
		}
	}
	
	/**
	 * 通过标准化i18n字段生成Locale对象
	 * @param acceptLanguage
	 */
	public static Locale getLocale(String acceptLanguage) {
		String localStr = getLocaleString(acceptLanguage);
		// Example: "zh_CN" gives Locale("zh", "CN") and "en" gives Locale("en"). With three or
		// more parts, only the first three are used.
		String params[] = localStr.split("_");
		if(params.length == 1) {
			return new Locale(params[0]);
		}else if(params.length == 2) {
			return new Locale(params[0], params[1]);
		}else {
			return new Locale(params[0], params[1], params[2]);
		}
	}
	
	/**
	 * 通过标准化Accept-Language请求头获取标准国际化字段
	 * @param acceptLanguage
	 */
	public static String getLocaleString(String acceptLanguage) {
		return getLocaleString(acceptLanguage, "en");
	}
	
	/**
	 * 通过标准化Accept-Language请求头获取标准国际化字段
	 * @param acceptLanguage
	 * @param defaultValue
	 */
	public static String getLocaleString(String acceptLanguage, String defaultValue) {
		if(acceptLanguage == null || acceptLanguage.length() == 0) {
			return defaultValue;
		}
		
		acceptLanguage = acceptLanguage.toLowerCase();
		// Example: "zh-CN,zh;q=0.9,en;q=0.8" becomes "zh-cn,zh;q=0.9,en;q=0.8". It is cut to
		// "zh-cn" before the first comma and semicolon, then to "zh_cn" for the lookup.
		acceptLanguage = acceptLanguage.split(",")[0].split(";")[0].replace("-", "_");
		
		if(i18nMap.containsKey(acceptLanguage)) {
			return i18nMap.get(acceptLanguage);
		}
		
		return defaultValue;
	}
	
	/**
	 * 通过HttpServletRequest对象返回Locale对象
	 * @param request
	 */
	public static Locale getLocale(HttpServletRequest request) {
		// Header lookup is case-insensitive in the servlet API. A missing header returns null,
		// which getLocaleString maps to "en".
		return getLocale(request.getHeader("ACCEPT-LANGUAGE"));
	}
}
