package com.aldarex.gene.web.multipart;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * MultipartResolver over commons-fileupload. Small files are kept in memory, larger ones in
 * temporary files, which cleanup deletes.
 */
public class GENEMultipartResolver implements MultipartResolver {

	public boolean isMultipart(HttpServletRequest request) {
		return ServletFileUpload.isMultipartContent(request);
	}

	/**
	 * Parses the request. The listener is not told of the progress: the dispatcher has none to give.
	 * Fields and file names are decoded as UTF-8 when the request names no encoding; a file part
	 * with an empty file name (no file chosen) is skipped.
	 */
	public MultipartHttpServletRequest resolverMultipart(HttpServletRequest request, UploadStatusListener listener)
			throws Exception {
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		String encoding = request.getCharacterEncoding();
		if (encoding == null)
			encoding = "UTF-8";
		upload.setHeaderEncoding(encoding);
		List items = upload.parseRequest(request);
		GENEMultipartHttpServletRequest mRequest = new GENEMultipartHttpServletRequest(request);
		for (Iterator it = items.iterator(); it.hasNext();) {
			FileItem item = (FileItem) it.next();
			if (item.isFormField())
				mRequest.addParameter(item.getFieldName(), item.getString(encoding));
			else if (item.getName().length() > 0)
				mRequest.addFile(new GENEMultipartFile(item));
		}
		return mRequest;
	}

	public void cleanup(MultipartHttpServletRequest multipartRequest) {
		for (Iterator it = multipartRequest.getFiles().values().iterator(); it.hasNext();)
			((MultipartFile) it.next()).delete();
	}
}
