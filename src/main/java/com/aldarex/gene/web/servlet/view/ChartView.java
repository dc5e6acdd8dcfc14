/*
 * Abstract view that writes a chart built by the subclass's createChart to the response as a PNG.
 * render first loads the resource map from a request attribute and records the request's language,
 * then picks a context from the model. It builds the chart, optionally passes it to an extendClass
 * instance, sets no-cache headers and writes the image at imageWidth by imageHeight.
 * getResourceValue reads the resources and language fields render sets, so subclasses can call it
 * from createChart for localized text. Failures inside render are logged, not thrown.
 */
package com.aldarex.gene.web.servlet.view;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.web.jsptags.ResourceDefine;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public abstract class ChartView extends AbstractView {

    /**
     * Only stored and returned here.
     */
    private String jspRootPath;
    
    /**
     * Only stored and returned here, for subclasses to read through the getter.
     */
    private String iCollName;
    /**
     * Passed unchanged to createChart.
     */
    private String chartType;
    private String imageTitle;
    private String imageDomain;
    private String imageRange;
    
    private String errorCode = null;
    /**
     * Default image size in pixels, 400 by 300, unless the setters change it.
     */
    private int imageWidth = 400;
    private int imageHeight = 300;
    
    /**
     * Resource ids to ResourceDefine entries; once found it is kept for later renders of this view
     * instance.
     */
    HashMap resources = null;
    /**
     * Locale string of the latest render, read by getResourceValue.
     */
    String language = null;
    
    /**
     * Fully qualified class name, instantiated afresh on each render.
     */
    protected String extendClass = null;
	

	public ChartView() {
	}

	public String getJspRootPath() {
		return jspRootPath;
	}

	public void setJspRootPath(String jspRootPath) {
		this.jspRootPath = jspRootPath;
	}
    
    /**
     * Render the chart built from the model's context as a PNG image into
     * the response.
     */
	public void render(Map model, HttpServletRequest request,
			HttpServletResponse response,
            String rootPath) {
		
        // Fetched only while still null; when the request lacks the attribute, a warning is logged
        // and the lookup is retried on the next render.
        if (resources == null) {
            resources = (HashMap) request.getAttribute(GENEConstance.ATTR_RESOURCE);
            if (resources == null) {
                GENELog.log(
                        GENEConstance.GENE_MVC,
                        GENELog.WARNING,
                        0,
                        "External Resource not initialized!", null);
            }
        }
		
		// Set before createChart so getResourceValue calls made while building the chart use this
		// request's language.
		language = this.getLanguage(request);
		
		try {
			
            JFreeChart chart = null;

            // The operation context wins over the plain context; if both are absent, null reaches
            // createChart.
            Context context = (Context) model.get(GENEConstance.ATTR_OPCONTEXT);
	        if (context == null) {
	            context = (Context) model.get(GENEConstance.ATTR_CONTEXT);
	        }
	        
	        chart = createChart(context, chartType);
            if( extendClass!=null ){
                // Uses the no-arg constructor; a class that does not implement ChartViewExtend is
                // logged and the chart is written unchanged.
                Class eClass = Class.forName(extendClass);
                Object eObj = eClass.newInstance();
                if( eObj instanceof ChartViewExtend ){
                    ChartViewExtend extend = (ChartViewExtend)eObj;
                    extend.customizeChart(chart);
                }
                else{
                    GENELog.log(
                            GENEConstance.GENE_MVC,
                            GENELog.ERROR,
                            0,
                            "Class "+extendClass+" is not a subclass of ChartViewExtend!");
                }
            }
	        // Headers are set before the stream is taken, and the no-cache headers make each
	        // request regenerate the image.
	        response.setContentType("image/png");
	        response.setHeader("Pragma","No-cache"); 
	        response.setHeader("Cache-Control","no-cache"); 
	        // Date 0 is the epoch, so the response counts as already expired.
	        response.setDateHeader("Expires", 0L);
	        OutputStream stream = response.getOutputStream();
	        ChartUtilities.writeChartAsPNG(stream, chart, imageWidth, imageHeight);
	        
            // close the output stream
            stream.close();
		} 
		catch (Exception e) {
            // Any failure, including from createChart or loading extendClass, is only logged;
            // nothing reaches the caller.
            GENELog.log(
                    GENEConstance.GENE_MVC,
                    GENELog.ERROR,
                    0,
                    "Failed to generate the chart for:"+this.getName(), e);
        }
	}
	
    /**
     * Builds the chart from the chosen context, which may be null, for the configured chartType.
     */
    public abstract JFreeChart createChart(Context context,String chartType)throws Exception;

	public String getICollName() {
		return iCollName;
	}

	public void setICollName(String collName) {
		iCollName = collName;
	}

    /**
     * @return Returns the imageDomain.
     */
    public String getImageDomain() {
        return imageDomain;
    }

    /**
     * @param imageDomain The imageDomain to set.
     */
    public void setImageDomain(String imageDomain) {
        this.imageDomain = imageDomain;
    }

    /**
     * @return Returns the imageRange.
     */
    public String getImageRange() {
        return imageRange;
    }

    /**
     * @param imageRange The imageRange to set.
     */
    public void setImageRange(String imageRange) {
        this.imageRange = imageRange;
    }

    /**
     * @return Returns the imageTitle.
     */
    public String getImageTitle() {
        return imageTitle;
    }

    /**
     * @param imageTitle The imageTitle to set.
     */
    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    /**
     * @return Returns the chartType.
     */
    public String getChartType() {
        return chartType;
    }

    /**
     * @param chartType The chartType to set.
     */
    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * @param imageHeight The imageHeight to set.
     */
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * @param imageWidth The imageWidth to set.
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }


	public String getResourceValue(String resId) {
		String value;
		// A null id, or no resource map, returns the id unchanged.
		if ((resId == null) || (resources == null)) {
			return resId;
		}
		// A leading '@' marks a resource reference, so "@title" is looked up as "title".
		if (resId.charAt(0) == '@') {
			resId = resId.substring(1);
		}

		ResourceDefine res = (ResourceDefine) resources.get(resId);
		if (res == null) {
			// An unknown id comes back without its '@', e.g. "@title" gives "title".
			return resId;
		}

		value = res.getResource(language);
		if (value == null) {
	        GENELog.log(
	                GENEConstance.GENE_MVC,
	                GENELog.WARNING,
	                0,
	                "External Resource for ["+resId+"] language ["+language+"] not found!");
			// A missing translation falls back to the bare id.
			value = resId;
		}

		return value;
	}

	/**
	 * Locale.toString gives forms such as "en_US" for Locale.US, which then serve as the key for
	 * ResourceDefine lookups.
	 */
	public String getLanguage(HttpServletRequest request) {
		// use the request locale, or the default locale if none is set
		Locale locale = (Locale) request.getAttribute(GENEConstance.ATTR_LOCALE);

		if (locale == null) {
			locale = Locale.getDefault();
		}

		// get the language setting
		return locale.toString();
	}

    public String getExtendClass() {
        return extendClass;
    }

    public void setExtendClass(String extendClass) {
        this.extendClass = extendClass;
    }

}
