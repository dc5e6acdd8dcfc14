/*
 * Settings for one level of chained combo lists read by ComboSrcView. paramName names the request
 * parameter holding this level's selection and iCollName the indexed collection in the context.
 * parentIdxField names the record field matched against the previous level's selection, and
 * valueField and descField give each option's value and label.
 */
package com.aldarex.gene.web.servlet.view;

public class ComboSrcIColl {

    private String paramName;
    private String iCollName;
    private String parentIdxField;
    private String valueField;
    private String descField;
    
    public ComboSrcIColl() {
    }

    public String getDescField() {
        return descField;
    }

    public void setDescField(String descField) {
        this.descField = descField;
    }

    public String getICollName() {
        return iCollName;
    }

    public void setICollName(String collName) {
        iCollName = collName;
    }

    public String getParentIdxField() {
        return parentIdxField;
    }

    public void setParentIdxField(String parentIdxField) {
        this.parentIdxField = parentIdxField;
    }

    public String getValueField() {
        return valueField;
    }

    public void setValueField(String valueField) {
        this.valueField = valueField;
    }
    
    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

}
