/*
 * Gives the connection manager a fixed cap of ten pooled connections for every route.
 */
package com.a.tracking;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

class ConnPerRouteLimit implements ConnPerRoute {
	final HttpClientHolder client;

	ConnPerRouteLimit(HttpClientHolder holder) {
		this.client = holder;
	}

	public int getMaxForRoute(HttpRoute route) {
		return 10;
	}
}
