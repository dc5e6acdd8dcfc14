/*
 * View whose render leaves the response untouched, writing no headers or body whatever the model
 * holds.
 */
package com.aldarex.gene.web.servlet.view;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelView extends AbstractView {

    public ExcelView() {

    }

    /**
     * Renders nothing.
     */
    public void render(Map model, HttpServletRequest request, HttpServletResponse response, String rootPath) {
    }

}
