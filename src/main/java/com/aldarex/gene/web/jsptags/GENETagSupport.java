/*
 * Gives JSP tags shared helpers that read per-request state from request attributes (resource map,
 * locale, Context, data type map, session manager, portlet response) to build URLs, look up and
 * format data values, and write output. URL builders use a portlet response when that attribute is
 * present, else the session manager's encoding, else the servlet response's encodeURL. Most
 * lookups catch failures and fall back to the raw id, the raw value or null, logging a warning or
 * debug message; getDataElement instead throws. The entity encode/decode helpers and the $name;
 * substitution are string routines, and substitution calls getDataValue once for each name it
 * finds.
 */
package com.aldarex.gene.web.jsptags;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.datatype.GENEDataType;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.SessionManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base class for GENE JSP tags providing convenience methods.
 */
public class GENETagSupport extends TagSupport {

	
	
	/**
	 * Tag attribute values set through the setters; customAttr is stored in its entity-decoded
	 * form.
	 */
	protected String align;
	protected String valign;
	protected String customAttr;
	protected String	CSSClass;
	protected String name;
	protected String cltType;
	
	public GENETagSupport() {
		super();
	}
	
	public void setCSSClass(String value) {
		CSSClass = value;
	}
	public String getCSSClass() {
		return CSSClass;
	}
	public void setName(String value) {
		name = value;
	}
	public String getName() {
		return name;
	}
	
	public String getResourceValue(String resId) {
		if (resId == null) return resId;
		// A leading '@' marks a resource reference and is dropped before lookup, so "@title" and
		// "title" find the same entry.
		if (resId.length() > 0 && resId.charAt(0) == '@') resId = resId.substring(1);
		HttpServletRequest request = 
			(HttpServletRequest)pageContext.getRequest();
		HashMap resources = (HashMap)request.getAttribute(GENEConstance.ATTR_RESOURCE);
		if (resources == null) {
			GENELog.log(GENEConstance.GENE_MVC,
					GENELog.WARNING,
					0,
					"External Resource  not initialized!");
			// With no resource map on the request, the id itself is shown, e.g. "@title" renders
			// as "title".
			return resId;
		}
		// Locale text such as "en_US" is the key ResourceDefine stores values under.
		String language = getLanguage();
		ResourceDefine res =(ResourceDefine)resources.get(resId);
		if (res == null) return resId;
		String value = res.getResource(language);
		if (value == null) {
			GENELog.log(GENEConstance.GENE_MVC,
					GENELog.WARNING,
					0,
					"External Resource  for [" + resId + "] language [" +
					language + "] not found!");
			value = resId;
		}
		return value;
	}
	public String getLanguage() {
		HttpServletRequest request = 
			(HttpServletRequest)pageContext.getRequest();
		Locale locale = (Locale)request.getAttribute(GENEConstance.ATTR_LOCALE);
		// Falls back to the JVM default locale, so the result is never null.
		if (locale == null) locale =Locale.getDefault();
		return locale.toString();
	}
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public String getValign() {
		return valign;
	}
	public void setValign(String valign) {
		this.valign = valign;
	}
	public String getCustomAttr() {
		return customAttr;
	}

	public void setCustomAttr(String customAttr) {
		// XMLDecode dereferences its argument, so null is stored without decoding.
		if (customAttr != null) {
			this.customAttr = XMLDecode(customAttr);
		} else {
			this.customAttr = customAttr;
		}
	}
	
	public String getCltType() {
		return cltType;
	}
	public void setCltType(String cltType) {
		this.cltType = cltType;
	}
	public String getContextPath () {
		HttpServletRequest request = 
			(HttpServletRequest)pageContext.getRequest();
		return request.getContextPath() + "/";
		
	}
	
	public String getContentDivId() {
		HttpServletRequest request = 
			(HttpServletRequest)pageContext.getRequest();
		return (String)request.getAttribute(GENEConstance.ATTR_CONTENT_DIVID);
		
	}
	
	public String getFileURL(String srcURL) {
		HttpServletRequest request = 
			(HttpServletRequest)pageContext.getRequest();
		return request.getContextPath() + "/" + srcURL;
	}
	
	/**
	 *  encodeURL
	 * 
	 * @param srcURL
	 * @param method
	 * @return
	 */
	public String getURL (String srcURL, String method) {
		HttpServletRequest request = 
			(HttpServletRequest)pageContext.getRequest();

		HttpServletResponse response = 
			(HttpServletResponse)pageContext.getResponse();

		SessionManager sessionManager = 
			(SessionManager)request.getAttribute(GENEConstance.ATTR_SESSION_MGR);
		
		// The session manager's encoding replaces the servlet container's encodeURL rather than
		// adding to it; the context path and '/' are prefixed in both branches.
		if (sessionManager != null) {
			return request.getContextPath() + "/" + 
			sessionManager.encodeURL(request, response, srcURL, method);
		}
		
		

		return request.getContextPath() + "/" + response.encodeURL(srcURL);
	}

	/**
	 * create post url
	 */
	public String getPostURL (String srcURL) {
		HttpServletRequest request = 
			(HttpServletRequest)pageContext.getRequest();

		HttpServletResponse response = 
			(HttpServletResponse)pageContext.getResponse();

		Object resObj = request.getAttribute(GENEConstance.ATTR_PORTLET_RESPONSE);
		// Inside a portlet, the target is sent as the "action" parameter of a portlet action URL
		// instead of a servlet path.
		if (resObj!= null) {
			RenderResponse pRes = (RenderResponse)resObj;
			PortletURL aUrl = pRes.createActionURL();
			aUrl.setParameter("action", srcURL);
			return aUrl.toString();
		}
		return getURL(srcURL, "POST");
	}

	protected String getGetURL (String srcURL) {
		HttpServletRequest request = 
			(HttpServletRequest)pageContext.getRequest();

		HttpServletResponse response = 
			(HttpServletResponse)pageContext.getResponse();
		
		Object resObj = request.getAttribute(GENEConstance.ATTR_PORTLET_RESPONSE);
		if (resObj!= null) {
			RenderResponse pRes = (RenderResponse)resObj;
			
			// Portlet GET links are the full context path encoded by the portlet response; outside
			// a portlet the GET variant of getURL is used.
			return pRes.encodeURL(request.getContextPath() + "/" + srcURL);
		}
		return getURL(srcURL, "GET");
	}

	public String getAppendPostField(String targetClient) {
		
		HttpServletRequest request = 
			(HttpServletRequest)pageContext.getRequest();

		SessionManager sessionManager = 
			(SessionManager)request.getAttribute(GENEConstance.ATTR_SESSION_MGR);
		
		if (sessionManager != null) {
			return sessionManager.getAppendPostField(request, targetClient);
		}
		
		// An empty string, not null, lets callers concatenate the result into a form without
		// checking.
		return "";

	}

	public String getRequestValue(String requestName) {
		try {
			HttpServletRequest request =(HttpServletRequest)pageContext.getRequest();
			return request.getParameter(requestName);
		} catch (Exception e) {
		}
		return null;
	}
	
	public String getDataValue(String dataName) {
		HttpServletRequest request =(HttpServletRequest)pageContext.getRequest();
		
		try {
			Context context = 
				(Context)request.getAttribute(GENEConstance.ATTR_CONTEXT);
			if (context != null) {
				// If the context has no value for the name, toString throws; the catch below then
				// falls back to the request parameter.
				return context.getDataValue(dataName).toString();
			}
			else {
				if (request.getParameter(dataName) == null) {
					return null;
				}
				return request.getParameter(dataName);
			}
		} catch (Exception e) {
			// Any failure of the context lookup is retried against the request parameter of the
			// same name before giving up with a debug log.
			if (request.getParameter(dataName) != null) {
				return request.getParameter(dataName);
			}
			GENELog.log(
				GENEConstance.GENE_MVC,
				GENELog.DEBUG,
				0,
				"Failed to get dataValue for " + dataName, 
				e);
		}
		
		return null;
	}
	
	public String getDataTypeName(String dataName) {
		try {
			HttpServletRequest request =(HttpServletRequest)pageContext.getRequest();
			Context context = 
				(Context)request.getAttribute(GENEConstance.ATTR_CONTEXT);
			if (context == null){
				return null;
			} 
			// An element that is not a DataField throws ClassCastException, which is caught and
			// gives null.
			DataField field = (DataField)context.getDataElement(dataName);
			return field.getDataType();
		} catch (Exception e) {
			GENELog.log(
				GENEConstance.GENE_MVC,
				GENELog.DEBUG,
				0,
				"Failed to get dataValue for " + dataName, 
				e);
		}
		
		return null;
	}
	 
	
	public DataElement getDataElement (String dataName) throws Exception {
		HttpServletRequest request =(HttpServletRequest)pageContext.getRequest();
		Context context = 
			(Context)request.getAttribute(GENEConstance.ATTR_CONTEXT);
		if (context != null) {
			return context.getDataElement(dataName);
		}
		else {
				// Unlike the other lookups, a missing context is reported to the caller as an
				// exception.
				throw new GENEException(GENEConstance.ATTR_CONTEXT + " attribute not set!");
		}		 
	}
	

	 
	/**
	 * format data value according the dataTypeName
	 * 
	 * @param value
	 * @param type
	 * @return
	 */
	public String formatValue(String value, String type){
		// A null type means no formatting: the value is returned unchanged.
		if (type ==null) return value;
		try {
			HttpServletRequest request = 
				(HttpServletRequest)pageContext.getRequest();
			Map dataTypeDefMap = 
				(Map)request.getAttribute(GENEConstance.ATTR_DATA_TYPE);
			// A missing type map or an unknown type name causes a NullPointerException on the next
			// calls; the catch returns the raw value.
			GENEDataType dataType = (GENEDataType)dataTypeDefMap.get(type);
			Locale locale = 
				(Locale)request.getAttribute(GENEConstance.ATTR_LOCALE);
			return dataType.getStringValue(value, locale);
		}catch(Exception e) {
			GENELog.log(
				GENEConstance.GENE_TAGLIB,
				GENELog.DEBUG,
				0,
				"failed to conver data value [" + value + "] to type [" +type+ "]", 
				e);
			return value;
		}
	}

	/**
	 * get the data type defined for the dataTypeName
	 * 
	 * @param type
	 * @return
	 */
	public GENEDataType getDataType(String type){
		try {
			HttpServletRequest request = 
				(HttpServletRequest)pageContext.getRequest();
			Map dataTypeDefMap = 
				(Map)request.getAttribute(GENEConstance.ATTR_DATA_TYPE);
			// A missing type map throws and is caught, giving null; an unknown name also gives
			// null.
			return (GENEDataType)dataTypeDefMap.get(type);
		}catch(Exception e) {
			GENELog.log(
				GENEConstance.GENE_TAGLIB,
				GENELog.DEBUG,
				0,
				"failed to get data Type [" +type+ "]", 
				e);
			return null;
		}
	}
	

	/**
		 * 将XML(HTML)编码的字符解码
		 * &gt; to >
		 * &lt; to <
		 * &quot; to " 
		 * &amp; to &
		 * 
		 * @param src
		 * @return
		 */
		protected String XMLDecode (String src) {
			//没有&符号则无需解码；&amp;最后解码，避免重复解码
			if (src.indexOf('&') == -1) return src;
			String dst = replaceAll(src, "&gt;", ">");
			dst = replaceAll(dst, "&lt;", "<");
			dst = replaceAll(dst, "&quot;", "\"");
			
			// "&amp;gt;" becomes "&gt;" and not ">", because this step runs after the others.
			dst = replaceAll(dst, "&amp;", "&");
			return dst;
		}
		/**
		 * 将HtmL的字符编码
		 * > to &gt;
		 * < to &lt; 
		 * " to &quot;
		 * & to &amp;    
		 * 
		 * @param src
		 * @return
		 */
		protected String XMLencode (String src) {
			char ch;
			StringBuffer dst = new StringBuffer();
			// Encodes the same four characters XMLDecode restores, so XMLDecode(XMLencode(s))
			// returns s.
			for (int i=0; i< src.length(); i++) {
				ch = src.charAt(i);
				if (ch == '<'){
					dst.append("&lt;");
				}
				else if (ch == '>') {
					dst.append("&gt;");
				} 
				else if (ch == '\"') {
					dst.append("&quot;");
				}	
				else if (ch == '&') {
					dst.append("&amp;");
				}
				else {
					dst.append(ch);
				}		
			}
			return dst.toString();
		}
	
		/**
		 * 替换regx定义的字符串为replacement
		 * 
		 * @param src		原始字符串
		 * @param regx		需要被替换的字符串
		 * @param replacement	替换
		 * @return
		 */
		protected String replaceAll (String src, String regx, String replacement) {
			// Scans left to right without overlap; e.g. src "a&gt;b", regx "&gt;": match at 1
			// gives dst "a>", idx 5, no further match, tail "b" appended, result "a>b".
			int len = regx.length();
			int idx=0;
			String dst = "";
			int idx1;
			do {
				idx1 = src.indexOf(regx, idx);
				if (idx1 == -1) break;
				dst += src.substring(idx, idx1) + replacement;
				
				idx = idx1 + len;
				// When a match ends the string, nothing remains to copy and the loop stops.
				if (idx >= src.length()) break;
			} while (true);
		
		
			if (idx < src.length()) dst += src.substring(idx);
			return dst;
		}
		
		/**
		 * 将$xxx;解析为Context中xxx的值，分号后的内容原样保留
		 * 
		 */
		protected String parsePamaterStr(String src) {
			if (src == null) return src;
			StringBuffer strBuf;
			String name;
			int idx;
			// E.g. "id=$userId;&x=1": "id=" is kept, then token "userId;&x=1" gives the value of
			// userId followed by "&x=1".
			idx = src.indexOf("$");
			if (idx != -1) {
				strBuf = new StringBuffer();
				// Splitting on '$' drops every '$'; a token with no ';' is copied without the '$'.
				StringTokenizer token = new StringTokenizer(src, "$");
				// the text before the first '$' is kept as it is
				if (idx > 0) strBuf.append(token.nextToken());
				while (token.hasMoreTokens()) {
					name = token.nextToken();
					idx = name.indexOf(";");
					if (idx != -1)  {
						String aName = name.substring(0, idx);
						// a name without a value gives no text
						String aValue = getDataValue(aName);
						if (aValue != null) strBuf.append(aValue);
						// Text after the first ';' in a token is kept as is, including any further
						// ';'.
						if (idx+1 < name.length() ) strBuf.append(name.substring(idx+1));
						continue;
					}
					strBuf.append(name);
				}
				return strBuf.toString();
			}
			return src;
		}
		
		protected void outputContent(String content) {
			JspWriter out = pageContext.getOut();
			try {
				// An IOException is logged at error level and not rethrown, so the tag keeps
				// running.
				out.write(content);
			}catch (IOException e) {
				GENELog.log(
					GENEConstance.GENE_TAGLIB,
					GENELog.ERROR,
					0,
					"\u5c06JSP\u6807\u7b7e\u5185\u5bb9\u8f93\u51fa\u5230\u9875\u9762\u65f6\u51fa\u9519\uff01",
					e);	
			}
		}
}
