/*
 * Base for server responses whose data field carries records, either inline or as a URL to a zip
 * file. parseData splits the data into records and each record into "|"-separated fields, then
 * passes each field array to the subclass's convert and collects the non-null results into
 * contents. Until parseData runs, or when data is null, contents stays null.
 */
package com.norbeto.ttk.data.download;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.HTTPDownloader;
import com.norbeto.ttk.network.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class DataResponse<T> extends Response{
	private final static String TAG = "DataResponse";
	
	private String data;
	private String lastupdatetime;  //服务器返回参数,数据最后更新时间戳
	
	/**
	 * Built by parseData, so JSON (de)serialization skips it.
	 */
	@JsonIgnore
	private List<T> contents;
	private String spliter;
	
	public String getLastupdatetime(){
		return lastupdatetime;
	}
	public void setLastupdatetime(String lastupdatetime){
		this.lastupdatetime=lastupdatetime;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public List<T> getContents() {
		return contents;
	}
	
	public DataResponse() {
		this("\r\n");
	}
	
	public DataResponse(String spliter)  {
		this.spliter = spliter;
	}
	
	public void parseData(Context context) throws TTKException {
		if(data != null) {
			// Any data starting with "http" is treated as a download link, not as records.
			if(data.startsWith("http")) {
				processURLData(context,data);
			}else {
				// split takes a regex; the default "\r\n" and "#" have no special characters, so
				// they match literally.
				String[] contents = data.split(spliter);
				processContents(contents);
			}
		}
	}
	
	private void processURLData(Context context,String url) throws TTKException {
		
		File cacheDir = context.getCacheDir();
		File zipFile = new File(cacheDir, "tmp.zip");
		// Removes any earlier tmp.zip, so the download starts from an empty file.
		zipFile.delete();
		HTTPDownloader downloader = new HTTPDownloader();	
		downloader.downloadHttpFile(url, zipFile, null);
		List<File> unzipFiles;
		try{
			unzipFiles = Utility.unzip(zipFile, cacheDir);
		}catch(IOException e) {
			throw new TTKException("解压文件失败");
		}
		// If nothing was unzipped, contents is left null. Otherwise only the first extracted file
		// is parsed.
		if(unzipFiles == null || unzipFiles.isEmpty()) {
			return;
		}
		File unzipFile = unzipFiles.get(0);
		parseUnZipFile(unzipFile);		
	}
	
	private void parseUnZipFile(File file) throws TTKException {
		BufferedReader reader = null;
		try {
			FileInputStream is = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(is, "GB2312"), 20480);
			StringBuilder content = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null) {
				content.append(line + "\n");
			}		
		
			// Files split on "#" or a line break, whatever spliter was set, so no line break
			// stays in a field.
			String[] contents = content.toString().split("#?\n|#");
			
			 // Example: file lines "a|b#" and "c|d" become "a|b#\nc|d\n", which splits into "a|b"
			 // and "c|d" with trailing empty pieces dropped.
			 processContents(contents);
		
		} catch (IOException e) {
			throw new TTKException("解析数据失败");
		}finally {
			if(reader != null) {
				try{
					reader.close();
				}catch(IOException e) {}
			}
		}
	}
	
	private void processContents(String[] contents) throws TTKException{
		this.contents = new ArrayList<T>();
		for(String s : contents) {
			// String.split drops trailing empty strings, so "x|" gives just ["x"]. BillExt's
			// convert then returns null for it and the record is skipped.
			String[] splits = s.split("\\|");
			T object = convert(splits);
			if(object != null) {
				this.contents.add(object);
			}
		}
		Log.i(TAG, "DataResponse contents count:" + this.contents.size());
	}

	protected abstract T convert(String[] splits) throws TTKException;
}
