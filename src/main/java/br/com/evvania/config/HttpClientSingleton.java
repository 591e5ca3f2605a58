/*
 * Holds one shared Apache DefaultHttpClient whose connection and socket timeouts are written into
 * a BasicHttpParams while the holder is constructed. getInstance and getHttpClientInstace both
 * create the static instance on their first call and then return it, or its client, on later
 * calls. setInstance replaces that instance. The timeout fields are read only inside the
 * constructor, so their setters change the fields but not the parameters already built.
 */
package br.com.evvania.config;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Classe para configurar o HttpClient
 */
public class HttpClientSingleton {
	
	/**
	 * Milliseconds, as HttpConnectionParams reads them, so 30000 allows 30 seconds to establish a
	 * connection; the field below limits the wait for data in the same unit.
	 */
	private int JSON_CONNECTION_TIMEOUT = 30000;
	private int JSON_SOCKET_TIMEOUT = 30000;
	
	public void setJSON_CONNECTION_TIMEOUT(int jSON_CONNECTION_TIMEOUT) {
		JSON_CONNECTION_TIMEOUT = jSON_CONNECTION_TIMEOUT;
	}

	public void setJSON_SOCKET_TIMEOUT(int jSON_SOCKET_TIMEOUT) {
		JSON_SOCKET_TIMEOUT = jSON_SOCKET_TIMEOUT;
	}

	public int getJSON_CONNECTION_TIMEOUT() {
		return JSON_CONNECTION_TIMEOUT;
	}

	public int getJSON_SOCKET_TIMEOUT() {
		return JSON_SOCKET_TIMEOUT;
	}

	private static HttpClientSingleton instance;

	private DefaultHttpClient httpclient;
	
	private HttpParams httpParameters;
	
	/**
	 * The params get their timeouts before the client is built from them, so the client starts
	 * with both limits in place.
	 */
	public HttpClientSingleton(){
		httpParameters = new BasicHttpParams();             
    	setTimeOut(httpParameters);
		httpclient = new DefaultHttpClient(httpParameters);
	}
	
	public static HttpClientSingleton getInstance() {
		if (instance == null) {
			instance = new HttpClientSingleton();
		}

		return instance;
	}
	
	public static void setInstance(HttpClientSingleton instance) {
		HttpClientSingleton.instance = instance;
	}

	public HttpParams getHttpParameters() {
		return httpParameters;
	}
	
	public void setHttpParameters(HttpParams httpParameters) {
		this.httpParameters = httpParameters;
	}

	public DefaultHttpClient getHttpclient() {
		return httpclient;
	}

	public void setHttpclient(DefaultHttpClient httpclient) {
		this.httpclient = httpclient;
	}
	
	private void setTimeOut(HttpParams httpParameters) {
		// Define os parâmetros do timeout
    	HttpConnectionParams.setConnectionTimeout(httpParameters, JSON_CONNECTION_TIMEOUT);
    	HttpConnectionParams.setSoTimeout(httpParameters, JSON_SOCKET_TIMEOUT);
	}
	
	/**
     * Inicaliza/valida um instancia do DefaultHttpClient
     * @return client http configurado
     */
    public static DefaultHttpClient getHttpClientInstace() {
        // Creates the holder the same way getInstance does, so either method can be called first;
        // both lead to the client of the one shared holder.
        if (instance == null) {
            instance = new HttpClientSingleton();
        }
        return instance.httpclient;
    }	
}
