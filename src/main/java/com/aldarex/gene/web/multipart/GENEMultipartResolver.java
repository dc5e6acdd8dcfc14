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
	 */
	public MultipartHttpServletRequest resolverMultipart(HttpServletRequest request, UploadStatusListener listener)
			throws Exception {
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		String encoding = request.getCharacterEncoding();
		upload.setHeaderEncoding(encoding);
		List items = upload.parseRequest(request);
		GENEMultipartHttpServletRequest mRequest = new GENEMultipartHttpServletRequest(request);
		for (Iterator it = items.iterator(); it.hasNext();) {
			FileItem item = (FileItem) it.next();
			if (item.isFormField())
				mRequest.addParameter(item.getFieldName(), encoding == null ? item.getString() : item.getString(encoding));
			else
				mRequest.addFile(new GENEMultipartFile(item));
		}
		return mRequest;
	}

	public void cleanup(MultipartHttpServletRequest multipartRequest) {
		for (Iterator it = multipartRequest.getFiles().values().iterator(); it.hasNext();)
			((MultipartFile) it.next()).delete();
	}
}
