package com.aldarex.gene.web.multipart;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.fileupload.FileItem;

/**
 * An uploaded file, kept by commons-fileupload in memory or in a temporary file.
 */
class GENEMultipartFile implements MultipartFile {
	private FileItem item;

	GENEMultipartFile(FileItem item) {
		this.item = item;
	}

	public String getName() {
		return item.getFieldName();
	}

	public String getOriginalFileName() {
		return item.getName();
	}

	public long getSize() {
		return item.getSize();
	}

	public InputStream getInputStream() throws IOException {
		return item.getInputStream();
	}

	public byte[] getContent() throws IOException {
		return item.get();
	}

	/**
	 * Copies the content to destPath, replacing a file there; a failure is logged.
	 */
	public void copyTo(String destPath) {
		try {
			InputStream in = item.getInputStream();
			try {
				Files.copy(in, Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			GENELog.log(GENEConstance.GENE_MULTIPART, GENELog.ERROR, 0, "Failed to copy uploaded file "
					+ getOriginalFileName() + " to " + destPath, e);
		}
	}

	public void delete() {
		item.delete();
	}
}
