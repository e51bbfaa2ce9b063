/*
 * Collects DataRow entries in insertion order behind add methods that each return the same list
 * for chaining, and getList hands out the live backing list, which has the List<DataRow> shape
 * PdfTemplate.mapDataAndWrite takes.
 */
package org.dalvalio.ext.pdf.itextpdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.BaseFont;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dalvalio.core.util.StringUtil;

/**
 * Pdf data list
 *
 */
public class DataList {
    List<DataRow> dataRowList;

    public DataList() {
        dataRowList = new ArrayList<DataRow>();
    }

    public DataList add(final DataRow dataRow) {
        dataRowList.add(dataRow);
        return this;
    }

    public DataList add(final String key) {
        dataRowList.add(new DataRow(key));
        return this;
    }

    public DataList add(final String key, final String value) {
        dataRowList.add(new DataRow(key, value));
        return this;
    }

    public DataList add(final String key, final String value, final BaseFont fontStyle,
                        final BaseColor fontColor, final float fontSize) {
        dataRowList.add(new DataRow(key, value, fontStyle, fontColor, fontSize));
        return this;
    }

    /**
     * A null or empty map adds nothing; otherwise each entry becomes a key/value row in the map's
     * iteration order, with the value made a string by StringUtil.parseString, and rows already
     * added under the same key are kept.
     */
    public DataList putAll(Map<String, ?> params) {
        if (null != params && params.size() != 0) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                add(entry.getKey(), StringUtil.parseString(entry.getValue()));
            }
        }
        return this;
    }

    public List<DataRow> getList() {
        return dataRowList;
    }
}
