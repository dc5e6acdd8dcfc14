/*
 * Hook that adjusts a built chart before ChartView writes it.
 */
package com.aldarex.gene.web.servlet.view;

import org.jfree.chart.JFreeChart;

public interface ChartViewExtend {

    public void customizeChart(JFreeChart chart);
    
}
