/*
 * Gives the absolute path of the classpath root directory.
 */
package com.melnelor.bdf.util.path;

import java.io.File;
import java.net.URISyntaxException;

public class PathUtil {

	/**
	 * 类路径根目录的绝对路径，以'/'结尾
	 */
	public static String getClassPath() {
		try {
			// getResource("") gives the root directory URL. Going through a URI decodes escapes
			// such as %20 in the path.
			File root = new File(PathUtil.class.getClassLoader().getResource("").toURI());
			// Backslashes become '/', so "C:\app\classes" gives "C:/app/classes/".
			return root.getAbsolutePath().replace('\\', '/') + "/";
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
