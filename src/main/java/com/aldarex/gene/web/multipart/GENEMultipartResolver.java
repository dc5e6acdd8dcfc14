package com.aldarex.gene.web.multipart;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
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
	 * Parses the request. The listener, if given, hears the start, the bytes read so far, and the
	 * end or error.
	 */
	public MultipartHttpServletRequest resolverMultipart(HttpServletRequest request,
			final UploadStatusListener listener) throws Exception {
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		String encoding = request.getCharacterEncoding();
		upload.setHeaderEncoding(encoding);
		if (listener != null) {
			listener.start(request.getContentLength());
			upload.setProgressListener(new ProgressListener() {
				public void update(long bytesRead, long contentLength, int items) {
					listener.bytesRead((int) bytesRead);
				}
			});
		}
		List items;
		try {
			items = upload.parseRequest(request);
		} catch (FileUploadException e) {
			if (listener != null)
				listener.error(e.getMessage());
			throw e;
		}
		if (listener != null)
			listener.done();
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
