/*
 * Stand-in for the report engine's custom dataset config (not served by any registry).
 */
package com.runqian.report4.usermodel;

public class CustomDataSetConfig extends DataSetConfig {
	public CustomDataSetConfig() {
	}
}
