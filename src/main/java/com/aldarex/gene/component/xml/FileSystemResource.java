package com.aldarex.gene.component.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A file addressed by its path in the file system.
 */
public class FileSystemResource implements FileResource {

	private final File file;

	private final String path;

	public FileSystemResource(String path) {
		this.path = path;
		this.file = new File(path);
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public File getFile() {
		return file;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return file.getName();
	}

	public URL getURL() throws IOException {
		return file.toURI().toURL();
	}

	public boolean exists() {
		return file.exists();
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	public boolean isFile() {
		return file.isFile();
	}

	/**
	 * One resource per entry of the directory, or null when the path is not a directory.
	 */
	public FileResource[] listResource() {
		File[] files = file.listFiles();
		if (files == null)
			return null;
		FileResource[] results = new FileResource[files.length];
		for (int i = 0; i < files.length; i++)
			results[i] = new FileSystemResource(files[i].getPath());
		return results;
	}
}
