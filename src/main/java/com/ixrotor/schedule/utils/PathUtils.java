/*
 * Works out an application root directory from where this class was loaded.
 */
package com.ixrotor.schedule.utils;

import java.io.File;

/**
 * 路径工具类
 */
public class PathUtils {

	/**
	 * 应用根目录，不带结尾的斜杠：类所在目录（WEB-INF/classes）或jar所在目录（WEB-INF/lib）往上两级。
	 */
	public static String getAppRealPath() {
		try {
			File location = new File(PathUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getCanonicalFile();
			// For a jar, the directory that holds it is used, so app/WEB-INF/lib/a.jar gives app.
			File classFolder = location.isDirectory() ? location : location.getParentFile();
			return classFolder.getParentFile().getParentFile().getAbsolutePath();
		} catch (Exception e) {
			throw new IllegalStateException("应用根目录无法确定", e);
		}
	}
}
