package com.aldarex.gene.web.multipart;

import javax.servlet.http.HttpServletRequest;

/**
 * Multipart request解析器
 * 
 *
 */
public interface MultipartResolver {
	
	/**
	     * @return true  httpServletRequest是上传请求
	     *         false httpServletRequest不是上传请求
	     */
	public boolean isMultipart (HttpServletRequest httpServletRequest);
		
	/**
	     * 解析上传请求。
	     * 解析时，并进行文件上传状况监听。
	     *  
	     * @param httpServletRequest 
	     *        httpServletRequest
	     *        上传请求
	     * @param uploadStatusListener 
	     *        uploadStatusListener
	     *        文件上传状况监听
	     * @return MultipartHttpServletRequest 
	     */
	public MultipartHttpServletRequest resolverMultipart(
		HttpServletRequest httpServletRequest,
		UploadStatusListener uploadStatusListener) throws Exception;


	/**
	     * 清除资源
	     * @param multipartRequest 
	     *       上传的Request
	     */
	public void cleanup(MultipartHttpServletRequest multipartRequest);
		
		


}
