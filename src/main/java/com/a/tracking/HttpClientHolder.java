/*
 * Builds and holds an Apache DefaultHttpClient set to HTTP/1.1, UTF-8, 20-second connect and read
 * timeouts, 8192-byte socket buffers, redirect following and no stale checking. Connections are
 * pooled by a ThreadSafeClientConnManager limited to ten per route by ConnPerRouteLimit.
 * getInstance lazily creates a shared holder, and execute sends a GET through its client.
 * initClient reads every setting from the public getters and replaces the client each time it
 * runs.
 */
package com.a.tracking;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientHolder {
  
  /**
   * Set by the first getInstance call; the public constructor can still create separate holders.
   */
  private static HttpClientHolder instance = null;
  private DefaultHttpClient client;
  
  /**
   * Class constructor
   */
  public HttpClientHolder() {
    this.initClient();
  }
  
  public static HttpClientHolder getInstance() {
    if (instance == null) {
      instance = new HttpClientHolder();
    }
    return instance;
  }
  
  /**
   * Relies on initClient having run, which the constructor does.
   */
  public HttpResponse execute(HttpGet get) throws IOException {
    return this.client.execute(get);
  }
  
  
  public void initClient() {
    
    BasicHttpParams params = new BasicHttpParams();
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, getContentCharset());
    HttpConnectionParams.setStaleCheckingEnabled(params, isStaleCheckEnabled());
    // The getters give seconds while the params take milliseconds: 20 becomes 20000.
    HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeoutSeconds() * 1000);
    HttpConnectionParams.setSoTimeout(params, getSoTimeoutSeconds() * 1000);
    HttpConnectionParams.setSocketBufferSize(params, getSocketBufferSize());
    HttpClientParams.setRedirecting(params, isRedirecting());
    
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    // Maps each URL scheme to its socket factory and default port.
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    
    // The per-route cap must be in params before the manager is built from them.
    ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteLimit(this));
    ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
    
    this.client = new DefaultHttpClient(manager, params);
  }
  
  
  public boolean isStaleCheckEnabled() {
    return false;
  }
  
  public String getContentCharset() {
    return "UTF-8";
  }
  
  public int getConnectionTimeoutSeconds() {
    return 20;
  }
  
  public int getSoTimeoutSeconds() {
    return 20;
  }
  
  public int getSocketBufferSize() {
    return 8192;
  }
  
  public boolean isRedirecting() {
    return true;
  }
  
  
}
