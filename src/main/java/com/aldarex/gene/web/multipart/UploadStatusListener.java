/*
 * Upload progress callbacks: start receives the total byte count, bytesRead reports progress, and
 * error or done follows.
 */
package com.aldarex.gene.web.multipart;

/**
 * 文件上传时进行监听
 * 
 */
public interface UploadStatusListener
{
	/**
	 * 监听开始
	 * @param totalBytes
	 * 		文件的大小
	 */
	public void start(int totalBytes);
	
	public void bytesRead(int readBytes);
	
	public void error(String message);
	
	public void done();
}
