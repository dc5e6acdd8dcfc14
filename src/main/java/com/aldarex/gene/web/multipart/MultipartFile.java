package com.aldarex.gene.web.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * 文件上传对象
 * 
 *
 */
public interface MultipartFile
{


	/**
	 * This is separate from getOriginalFileName, which gives the client's original file name.
	 */
	public String getName();
		

	/**
	     * @return 原始文件名
	     */
	public String getOriginalFileName();


	/**
	     * Get the size of the file.
	     * @return
	     */
    public long getSize();
	
	/**
	     * 返回本地文件的流
	     * @return
	     */
	public InputStream getInputStream()
		throws IOException;

	/**
	     * 得到文件内容
	     * @return
	     * @throws IOException
	     */
    public byte [] getContent() 
    	throws IOException;


	/**
	     * 将该文件拷贝到另一个地方
	     * @param destPath 目标路径
	     */
    public void copyTo(String destPath) ;

	/**
	     * delete this file
	     *
	     */
	public void delete();

}
