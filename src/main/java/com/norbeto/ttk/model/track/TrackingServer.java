/*
 * Sends a signed GET request to the tracking API and maps the JSON reply to a requested type. The
 * public executeGet serializes the request with Jackson and hands the string to the private
 * executeGet. That method appends appKey, serviceCode, a timestamp, a digest and the URL-encoded
 * JSON as query parameters, then reads the body. The public method then deserializes that body.
 * The query string is appended onto serverAddress itself, so state carries over between calls on
 * one instance, and TrackMgr creates a new instance for every lookup.
 */
package com.norbeto.ttk.model.track;

import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norbeto.ttk.R;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class TrackingServer {
	private static final String ENCODING = "UTF-8";
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET="YOUR_APP_SECRET";
	private static final String TAG = "TrackingHttpJson";
	// 单位为毫秒
    public static final int CONNECT_TIMEOUT = 20000;
    
    public static final int READ_TIMEOUT = 60000;
    
    private String serviceCode = "";
    private String serverAddress = "";
	
    private String otherServerAddress = "http://api.tracking.example:22220/InterfacePlatform/ApiService";
    private String printServerAddress = "http://print.tracking.example/InterfacePlatform/ApiService";    
    private String printTestServerAddress = "http://203.0.113.10:22221/InterfacePlatform_test/ApiService";
    
	private JsonFactory jsonFactory = new JsonFactory();
	
	/**
	 * Only "Waybill_OrderPush" routes to the print host. Every other service code, including
	 * TrackMgr's, goes to the general host, and both go through Server.apiHost.
	 */
	public TrackingServer(String serviceCode){
		this.serviceCode = serviceCode;
		if("Waybill_OrderPush".equals(serviceCode)){
			serverAddress = Server.apiHost(printServerAddress);
		}else{
			serverAddress = Server.apiHost(otherServerAddress);
		}
	}
	
	public <T> T executeGet(Object request, Class<T> valueType) throws TTKException{
	    // Fails fast with network_off before any serialization when the device is offline.
	    if(!Utility.isOnline()){
			throw new TTKException(R.string.network_off);
		}
		
		ObjectMapper mapper = new ObjectMapper();
		String post;
		try {
			// Serialization failures are logged and rethrown as a generic TTKException, without
			// the original exception attached.
			post = mapper.writeValueAsString(request);
		} catch (JsonProcessingException e) {
			Log.e(TAG, e.getLocalizedMessage());
			throw new TTKException("发送数据失败");
		}		

		String received = executeGet(post);	
		T resonse;		
		
		try {
			resonse = mapper.readValue(received, valueType);
		} catch (IOException e) {
			Log.i(TAG, "executePost failed due to ioexception"); 
			throw new TTKException("发送数据失败");
		}
		return resonse;		
	}	
	
	private String executeGet(String json) throws TTKException{
		
		Log.i(TAG, "Post:" + json);		
		
		// The same timestamp feeds both the digest and the query parameter, so the two must match.
		long timestamp = System.currentTimeMillis();
		String digest = createDigest(json, timestamp);		
		
		try {
  		  // The digest is Base64 and can contain '+', '/' and '=', so it is URL-encoded like the
  		  // JSON. UTF-8 is always available in Java, so the catch is not expected to run.
  		  serverAddress+="?appKey="+APP_KEY+"&serviceCode="+ serviceCode +"&timestamp="+timestamp+"&digest="+ URLEncoder.encode(digest,"utf-8")+"&params="+URLEncoder.encode(json,"utf-8");
  	    } catch (UnsupportedEncodingException e) {
  		    e.printStackTrace();
  	    }
		Log.i(TAG, serverAddress);

		HttpURLConnection connection = null;	
		try {
			URL url = new URL(serverAddress);				
			connection =(HttpURLConnection)url.openConnection();
		   /*设置连接超时时间*/  
		    connection.setConnectTimeout(CONNECT_TIMEOUT);  
		    /*设置接收数据的超时时间*/  
		    connection.setReadTimeout(READ_TIMEOUT);			
			connection.setRequestMethod("GET");				
		
			connection.setUseCaches(false);				
			connection.setDoOutput(false);	
			
			//返回结果
			int responseCode = connection.getResponseCode();
			Map<String,List<String>> map = connection.getHeaderFields();
			if(map !=null){
		      List<String> list = map.get("Content-Length");
		      Log.i(TAG, "Response size is "+ list);
			}
			Log.i(TAG, "ResponseCode is " + connection.getResponseCode());
			// Any status outside 200 to 299 is turned into a TTKException that carries the code.
			if(responseCode < 200 || responseCode >= 300){
				throw TTKException.formatTTKExcetion(R.string.server_response_code, connection.getResponseCode());
			}

			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, ENCODING));
			StringBuffer response = new StringBuffer(); 
			String line;
			// Lines are rejoined with '\r' after each one, so only line endings differ from the
			// raw stream, and Jackson treats them as whitespace.
			while((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}			
			rd.close();
			Log.i(TAG, "Received:" + response.toString());
			return response.toString();
		} catch (Exception e){
			Log.w(TAG, "Failed to Post", e);
			throw new TTKException("发送数据失败");
		}finally{
			// Runs on every path, failures included, so the connection is always released.
			if(connection != null){
				connection.disconnect();
			}
		}
	}
	/**
	 * Concatenates key, service code, JSON, timestamp and secret in that exact order and passes
	 * the result through Utility.code32. It then Base64-encodes that string's UTF-8 bytes and
	 * strips the line breaks that Base64.DEFAULT inserts.
	 */
	private String createDigest(String params, long timestamp) throws TTKException{
		String totalStr = APP_KEY + serviceCode + params + timestamp + APP_SECRET;
		String sign = Utility.code32(totalStr, ENCODING);
		String encode;
		try {
			encode = Base64.encodeToString(sign.getBytes(ENCODING), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			// impossible
			
			throw new TTKException(e);
		}
		return encode.replace("\n", "");
	}
}
