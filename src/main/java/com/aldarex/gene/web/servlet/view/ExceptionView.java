/*
 * JSP view that also keeps an exception name, which is only stored and returned here.
 */
package com.aldarex.gene.web.servlet.view;

public class ExceptionView extends JSPView {

    private String exceptionName;
	
	public ExceptionView() {
        super();
	}
	
    public String getExceptionName() {
        return exceptionName;
    }

    public void setExceptionName(String exceptionName) {
        this.exceptionName = exceptionName;
    }

}
