/*
 * Contract each uploader implements: report how many records are stored locally, and send them,
 * signalling failure with TTKException.
 */
package com.norbeto.ttk.model.upload;

import com.norbeto.ttk.model.TTKException;

public interface Uploader {
	
	public void setUploadServiceHolder(UploadServiceHolder uploadServiceHolder);
	
	/**
	 * 向服务器发送数据
	 * @throws TTKException
	 */
	public void upload() throws TTKException;
	
	public int getLocalCount();
}
