/*
 * Parses the XML file at a path into a JDOM Document and returns null when the file is absent or
 * cannot be parsed.
 */
package com.geezn.config.utils;

import com.ixrotor.common.log.GEZLoggerManager;

import java.io.File;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * 读取XML配置文件
 */
public class GezConfigUtil {

	/**
	 * @param path 配置文件路径
	 * @return 文件的JDOM文档，文件不存在或无法解析时返回null
	 */
	public static Document loadXMLConfig(String path) {
		File file = new File(path);
		// A missing file returns null without logging.
		if (!file.exists()) {
			return null;
		}
		try {
			return new SAXBuilder().build(file);
		} catch (Exception e) {
			GEZLoggerManager.log("Config", GEZLoggerManager.LOGLEVEL_ERROR, "配置文件读取错误：" + path + " " + e);
			return null;
		}
	}
}
