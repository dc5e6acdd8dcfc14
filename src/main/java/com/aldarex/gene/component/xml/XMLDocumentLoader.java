package com.aldarex.gene.component.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads XML files into DOM documents (not namespace aware, not validating).
 */
public class XMLDocumentLoader {

	public XMLDocumentLoader() {
	}

	/**
	 * Loads the file through FileResourceManager, so it is found in the file system or in a
	 * registered servlet context.
	 */
	public Document loadXMLDocument(String fileName) throws Exception {
		InputStream in = FileResourceManager.getFileResource(fileName).getInputStream();
		try {
			return loadXMLDocument(in);
		} finally {
			in.close();
		}
	}

	public Document loadXMLDocument(InputStream in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}
}
