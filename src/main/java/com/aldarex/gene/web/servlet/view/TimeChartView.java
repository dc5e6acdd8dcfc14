/*
 * Builds a time-series chart from an indexed collection in the context; every chart request goes
 * through createBarChart to createTimeChart, whatever chartType says. Each record supplies a Date
 * from categoryFieldName and one numeric string per series field. The series names and fields are
 * parsed from semicolon lists by their setters, so those setters must run before a chart is made.
 * The range axis runs from lowRange to 10% above the largest value unless autoRange is set.
 */
package com.aldarex.gene.web.servlet.view;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class TimeChartView extends ChartView{
	private String categoryFieldName;
	private String seriesFields;
	private String seriesNames;
	/**
	 * Parsed forms of seriesFields and seriesNames: entry k of fields feeds the series named by
	 * entry k of names, and the length of names sets how many series are drawn.
	 */
	private Object[] fields;
	private Object[] names;
	int serialSize = 50;
	int timeInterval = 2010;
	private boolean autoRange = false;
	private int lowRange = 0;
	
	public JFreeChart createChart(Context ctx,String chartType) throws Exception{
		return createBarChart(ctx,chartType);
	}

	private JFreeChart createTimeChart(Context ctx)throws Exception{
		String iCollName = getICollName();
		// 创建JFreeChart对象:ChartFactory.createTimeSeriesChart方法
		JFreeChart chart = null;
		IndexedCollection iColl = (IndexedCollection)ctx.getDataElement(iCollName);
		TimeSeries tms[] = new TimeSeries[names.length];
		TimeSeriesCollection xydataset = new TimeSeriesCollection();
		for(int i = 0; i < names.length; i++){
			tms[i] = new TimeSeries((String)names[i], Millisecond.class);
			xydataset.addSeries(tms[i]);
		}
		
		Number maxV = new Double(0);
		for(int i = 0; i < iColl.size(); i++){
			KeyedCollection kcoll = (KeyedCollection)iColl.getElementAt(i);
			Date ct = (Date)kcoll.getDataValue(categoryFieldName);
			for(int k = 0; k < names.length; k++){
				// Values must be numeric strings, e.g. Double.valueOf turns "12.5" into 12.5, and
				// maxV keeps the largest value seen across all series for the axis bound.
				Number value = Double.valueOf((String)kcoll.getDataValue((String)fields[k]));
				if(maxV.doubleValue() < value.doubleValue())maxV = value;
				// Points are keyed by millisecond, so when two records in one series share a time,
				// only the later value is kept.
				tms[k].addOrUpdate(new Millisecond(ct),value);
			}
		}
		
		// With records, but fewer than serialSize, an extra series with a blank name and one point at
		// lowRange is added, stretching the time axis to serialSize points. With the defaults it
		// lands 50 * 2010 = 100500 ms after the first record.
		if(iColl.size() > 0 && iColl.size() < serialSize){
			TimeSeries tm1 = new TimeSeries(" ", Millisecond.class);
			long beg = ((Date)(((KeyedCollection)iColl.getElementAt(0)).getDataValue(categoryFieldName))).getTime();
			// Both operands are int, so the product is computed in int before it is added to the
			// long start time.
			long end = beg + timeInterval * serialSize; //serialSize个点
			tm1.addOrUpdate(new Millisecond(new Date(end)),lowRange); 
			xydataset.addSeries(tm1);
		}
		
		String imageTitle = this.getResourceValue(getImageTitle());
		chart = ChartFactory.createTimeSeriesChart(imageTitle,
				getImageDomain(), getImageRange(), xydataset, true, true, false);
		XYPlot plot = (XYPlot) chart.getPlot();
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setAutoRange(autoRange);
        // With a fixed range the axis spans lowRange to maxV times 1.1, e.g. a largest value of
        // 200 with lowRange 0 gives 0 to 220; with no records maxV stays 0.
        if(!autoRange)rangeAxis.setRange(lowRange,maxV.doubleValue()*1.1);
		return chart;
	}
	
	private JFreeChart createBarChart(Context ctx,String chartType)throws Exception{
		return createTimeChart(ctx);
	}

	public String getCategoryFieldName(){
		return categoryFieldName;
	}

	public void setCategoryFieldName(String categoryFieldName){
		this.categoryFieldName = categoryFieldName;
	}

	public String getSeriesFields(){
		return seriesFields;
	}

	public void setSeriesFields(String seriesFields){
		this.seriesFields = seriesFields;
		// Splits on ";" and drops empty pieces, e.g. "cpu;;mem" gives two fields.
		StringTokenizer tokenizer = new StringTokenizer(seriesFields,";");
		List tks = new ArrayList();
		while(tokenizer.hasMoreTokens()){
			String seriesField = tokenizer.nextToken();
			tks.add(seriesField);
		}
		fields = tks.toArray();
	}

	public String getSeriesNames(){
		return seriesNames;
	}

	public void setSeriesNames(String seriesNames){
		this.seriesNames = seriesNames;
		StringTokenizer tokenizer = new StringTokenizer(seriesNames,";");
		List sns = new ArrayList();
		while(tokenizer.hasMoreTokens()){
			String name = tokenizer.nextToken();
			sns.add(name);
			
		}
		names = sns.toArray();
	}
	
	public int getSerialSize(){
		return serialSize;
	}

	public void setSerialSize(int serialSize){
		this.serialSize = serialSize;
	}

	public int getTimeInterval(){
		return timeInterval;
	}

	public void setTimeInterval(int timeInterval){
		this.timeInterval = timeInterval;
	}

	public boolean isAutoRange() {
		return autoRange;
	}

	public void setAutoRange(boolean autoRange) {
		this.autoRange = autoRange;
	}

	public int getLowRange() {
		return lowRange;
	}

	public void setLowRange(int lowRange) {
		this.lowRange = lowRange;
	}
}
