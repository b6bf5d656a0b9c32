/*
 * Stand-in for the web framework's settings reader (not served by any registry): the properties
 * of the class path resource mis2.properties (stubs/mis2.properties, unless one earlier on the
 * class path shadows it).
 */
package com.runqian.mis2.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ReadConfInfo {
	private static Properties properties;

	public static synchronized String getProperty(String name) {
		if (properties == null) {
			properties = new Properties();
			InputStream in = ReadConfInfo.class.getResourceAsStream("/mis2.properties");
			try {
				if (in != null) {
					properties.load(in);
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("mis2.properties: " + e.getMessage(), e);
			}
		}
		return properties.getProperty(name);
	}
}
