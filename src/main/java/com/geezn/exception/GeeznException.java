/*
 * An exception that logs its message at the given level, and the cause too when there is one, as
 * soon as it is built.
 */
package com.geezn.exception;

import com.ixrotor.common.log.GEZLoggerManager;

/**
 * 模块异常。创建时即通过GEZLoggerManager记录信息和原因，所以只创建不抛出也会留下日志。
 */
public class GeeznException extends Exception {

	public GeeznException(String module, int level, String message, Throwable cause, String detail) {
		super(message, cause);
		GEZLoggerManager.log(module, level, cause == null ? message : message + " " + cause);
	}
}
