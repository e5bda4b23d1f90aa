// Stand-in for the xUtils 2 library class HttpRequest, written for this project.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET
	}
}
