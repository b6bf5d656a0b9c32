/*
 * Stand-in for the report engine's report context (not served by any registry). This project
 * only creates it and hands it on; no parameters or macros are set on it.
 */
package com.runqian.report4.usermodel;

public class Context {
}
