// Stand-in for the xUtils 2 library class DbException, written for this project.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
