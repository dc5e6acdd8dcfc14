/*
 * Serves the option list for one level of chained combo boxes as plain text pairs "value:desc;".
 * Levels are added in order through addComboSrcIColl. render walks them and outputs the first
 * level whose parameter is absent from the request. That level's collection is filtered to records
 * whose parent field equals the previous level's request value. Labels prefer a language-suffixed
 * field, and errors are logged with nothing written.
 */
package com.aldarex.gene.web.servlet.view;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.log.GENELog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComboSrcView extends AbstractView {
    
    /**
     * Ordered levels, index 0 the top; null until the first addComboSrcIColl, so render needs at
     * least one level added.
     */
    private List comboSrcIColls;

    public void render(Map model, HttpServletRequest request,
            HttpServletResponse response, String rootPath) {

        Context context = (Context) model.get(GENEConstance.ATTR_OPCONTEXT);
        if (context == null) {
            context = (Context) model.get(GENEConstance.ATTR_CONTEXT);
        }
        if (context == null) {
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                    "Can't get context!");
            return;
        }

        // With levels "prov" then "city", a request without prov lists all provinces, "?prov=GD"
        // lists cities whose parent field is "GD", and a request with both writes nothing.
        for (int i = 0; i < comboSrcIColls.size(); i++) {
            ComboSrcIColl aIcoll = (ComboSrcIColl) comboSrcIColls.get(i);
            String paramName = aIcoll.getParamName();
            if (paramName == null) {
                GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                        "paramName of ComboSrcIColl [" + i
                                + "] should not be null!");
                // A missing paramName stops all later levels as well.
                return;
            }
            String paramValue = request.getParameter(paramName);

            // the first level without a request value is the one to output
            if (paramValue == null) {
                String result = parseIColl(request, context, i);
                if (result != null) {
                    // Written only for a non-null list; an empty string still sends the header and
                    // an empty body.
                    response.addHeader("Cache-Control", "no-cache");
                    outputContent(response, result);
                }
                // Stops after the first level lacking a request value, even when its list could
                // not be built.
                return;
            }
        }

    }

    public String parseIColl(HttpServletRequest request, Context context, int i) {
        StringBuffer sb = new StringBuffer();
        String paramValue = null;
        // Level 0 has no parent, so paramValue stays null and every record is listed.
        if (i > 0) {
            ComboSrcIColl aIcoll = (ComboSrcIColl) comboSrcIColls.get(i - 1);
            String paramName = aIcoll.getParamName();
            paramValue = request.getParameter(paramName);
        }

        ComboSrcIColl aIcoll = (ComboSrcIColl) comboSrcIColls.get(i);
        String iCollName = aIcoll.getICollName();
        String parentIdxField = aIcoll.getParentIdxField();
        String valueField = aIcoll.getValueField();
        String descField = aIcoll.getDescField();
        if (iCollName == null) {
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                    "iCollName of ComboSrcIColl [" + i
                            + "] should not be null!");
            return null;
        }
        // parentIdxField may be omitted only on level 0.
        if (parentIdxField == null && i > 0) {
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                    "parentIdxField of ComboSrcIColl [" + i
                            + "] should not be null!");
            return null;
        }
        if (valueField == null) {
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                    "valueField of ComboSrcIColl [" + i
                            + "] should not be null!");
            return null;
        }
        if (descField == null) {
            // With no descField the value doubles as the label.
            descField = valueField;
        }

        IndexedCollection iColl = null;
        try {
            iColl = (IndexedCollection) context.getDataElement(iCollName);
        } catch (GENEException e) {
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "iColl [" + iCollName + "] not exist!", e);
            return null;
        }

        String language = getLanguage(request);

        for (int j = 0; j < iColl.size(); j++) {
            KeyedCollection kColl = (KeyedCollection) iColl.getElementAt(j);
            String parentIdx = null;
            if (i > 0) {
                try {
                    parentIdx = (String) kColl.getDataValue(parentIdxField);
                } catch (GENEException e) {
                    GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                            "dataField [" + parentIdxField + "] not exist!", e);
                    // A missing field in any record aborts the whole list, and render then writes
                    // nothing.
                    return null;
                }
            }
            // A record whose parent field is null never matches a non-null selection.
            if (paramValue == null || paramValue.equals(parentIdx)) {
                String value = null;
                try {
                    value = (String) kColl.getDataValue(valueField);
                } catch (GENEException e) {
                    GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                            "dataField [" + valueField + "] not exist!", e);
                    return null;
                }
                String desc = getMappingDesc(true, language, value, iCollName, kColl, valueField, descField);
                // A record with value "01" and label "Beijing" adds "01:Beijing;".
                sb.append(value + ":" + desc + ";");
            }
        }

        return sb.toString();
    }

    private void outputContent(HttpServletResponse response, String content) {
        try {
            // Content goes out as UTF-8 bytes.
            response.getOutputStream().write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to output taskInfo content.", e);
        }
    }

    public void addComboSrcIColl(ComboSrcIColl aIcoll) {
        if (comboSrcIColls == null) {
            comboSrcIColls = new ArrayList();
        }
        comboSrcIColls.add(aIcoll);
    }

    /**
     * Label lookup tries descField plus "_" plus language, e.g. "name_en_US", then descField, then
     * the value if that field is missing; a present but null field yields the text "null".
     */
    public String getMappingDesc(boolean needLocale, String language, String value, String iCollName,
            KeyedCollection kColl, String valueField, String descField) {
        String display = null;

        // try to get i18n desc
        if (needLocale) {
            try {
                display = (String) kColl.getDataValue(descField + "_" + language);
            } catch (Exception e) {
                GENELog.log(GENEConstance.GENE_TAGLIB, GENELog.WARNING, 0, "Data field [" + descField + "_" + language
                        + "] not found in iColl [" + iCollName + "], try to get data field [" + descField + "].", e);
            }
        }

        if (display == null) {
            try {
                display = (String) kColl.getDataValue(descField);
            } catch (Exception e) {
                GENELog.log(GENEConstance.GENE_TAGLIB, GENELog.WARNING, 0, "Data field [" + descField
                        + "] not found in iColl [" + iCollName + "], use value as description.", e);
                display = value;
            }
        }

        if (display == null) {
            GENELog.log(GENEConstance.GENE_TAGLIB, GENELog.WARNING, 0, "Data field [" + descField + "] has null value.");
            display = "null";
        }

        return display;
    }

    /**
     * Locale.toString gives forms such as "en_US", the suffix getMappingDesc appends to descField.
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
}
