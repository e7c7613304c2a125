/*
 * Checked app exception whose message comes from a server response description, a plain string, or
 * a string resource resolved through the app context; it can also wrap a cause.
 */
package com.norbeto.ttk.model;

import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.network.Response;

@SuppressWarnings("serial")
public class TTKException extends Exception {

	/**
	 * Carries the server's description of the failure as the message.
	 */
	public TTKException(Response resonse) {
		super(resonse.getResultdesc());
	}

	public TTKException(String error) {  
        super(error);  
    }  

	public TTKException(int strRes) {
		super(TTKApp.getAppContext().getString(strRes));
	}
	
	public TTKException(Exception exception) {
		super(exception);
	}

	/**
	 * Resolves a format resource and fills it with args through String.format, so the args must
	 * match the resource's placeholders.
	 */
	public static TTKException formatTTKExcetion(int strRes,Object... args){
		String format = TTKApp.getAppContext().getString(strRes);
		return new TTKException(String.format(format, args));
	}
	
}
