// Stand-in for the xUtils 2 library class ResponseInfo, written for this project.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
