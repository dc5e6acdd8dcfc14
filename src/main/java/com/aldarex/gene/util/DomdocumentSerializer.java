package com.aldarex.gene.util;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Convenience methods for serializing org.w3c.dom nodes to XML text.
 *
 */
public class DomdocumentSerializer {


    /**
     * Serializes the node to a String.<br>
     * <br>
     * 
     * @param document
     * @param encode:
     *            the encoding;
     * @return the document serialized to String
     */
    public static String serializeDocument(Element document, String encode) {
        StringBuffer buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"");
        buffer.append(encode);
        buffer.append("\" ?>\n");
        appendElement(buffer, document);
        return buffer.toString();
    }


    /**
     * Writes element nodes with their attributes and children, text nodes as their text and comment
     * nodes wrapped in comment markers. Any other node type adds nothing. Attribute and text
     * values are appended with &amp;, &lt;, &gt; and &quot; escaped.
     */
    public static void appendElement(StringBuffer buffer, Node element) {
        if (element.getNodeType() == Node.ELEMENT_NODE) {
            buffer.append("<");
            buffer.append(element.getNodeName());
            NamedNodeMap attrs = element.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node attrNode = attrs.item(i);
                buffer.append(" ");
                buffer.append(attrNode.getNodeName());
                buffer.append("=\"");
                buffer.append(escape(attrNode.getNodeValue()));
                buffer.append("\"");
            }
            NodeList childs = element.getChildNodes();
            // An element without children is written as a self-closing tag, e.g. "<a x=\"1\"/>".
            if (childs == null || childs.getLength() == 0) {
                buffer.append("/>\n");
                return;
            }
            // Every tag is followed by a newline, so the output has line breaks that are not in
            // the node's own text.
            buffer.append(">\n");
            for (int i = 0; i < childs.getLength(); i++) {
                appendElement(buffer, childs.item(i));
            }
            buffer.append("</");
            buffer.append(element.getNodeName());
            buffer.append(">\n");
        } else if (element.getNodeType() == Node.TEXT_NODE) {
            buffer.append(escape(element.getNodeValue()));
        } else if (element.getNodeType() == Node.COMMENT_NODE) {
            buffer.append("<!-- ");
            buffer.append(element.getNodeValue());
            buffer.append(" -->");
        }
    }

    static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
