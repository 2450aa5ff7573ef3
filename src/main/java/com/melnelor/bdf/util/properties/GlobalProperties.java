/*
 * Loads global.properties from the classpath once, when the class is first used, and serves its
 * values to every caller.
 */
package com.melnelor.bdf.util.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 全局配置，读取类路径下的global.properties
 */
public class GlobalProperties {

	private static final Properties properties = new Properties();

	static {
		// If the file is missing, properties stay empty and every lookup returns null or the
		// default.
		try (InputStream in = GlobalProperties.class.getClassLoader().getResourceAsStream("global.properties")) {
			if (in != null) {
				// Reading as UTF-8 lets non-ASCII values load without escapes, unlike the
				// ISO-8859-1 stream form of load.
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// Thrown during class initialization, so the first caller gets
			// ExceptionInInitializerError.
			throw new IllegalStateException("global.properties failed to load", e);
		}
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
