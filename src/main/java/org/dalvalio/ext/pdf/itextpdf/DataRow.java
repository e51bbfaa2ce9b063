/*
 * Holds one form field name (key), the text to put in it, and optional per-field font, color and
 * size. A null font or color, or a size of -1, means unset, so PdfTemplate falls back to its
 * global value or the field's own. Setters return this for chaining.
 */
package org.dalvalio.ext.pdf.itextpdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.pdf.BaseFont;

/**
 * Pdf data
 *
 */
public class DataRow {
    private String key;
    /**
     * Defaults to empty rather than null, so a row built from the key alone fills its field with
     * empty text.
     */
    private String value = "";
    private BaseFont fontStyle;
    private BaseColor fontColor;
    private float fontSize = -1;

    public DataRow(final String key) {
        this.key = key;
    }

    public DataRow(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public DataRow(final String key, final String value, final BaseFont fontStyle,
                   final BaseColor fontColor, final float fontSize) {
        this.key = key;
        this.value = value;
        this.fontStyle = fontStyle;
        this.fontColor = fontColor;
        // A size of -1 or below keeps the -1 default, so -5 is stored as unset, while setFontSize
        // stores any value as given.
        if (-1 < fontSize) {
            this.fontSize = fontSize;
        }
    }

    public String getKey() {
        return key;
    }

    public DataRow setKey(String key) {
        this.key = key;
        return this;
    }

    public String getValue() {
        return value;
    }

    public DataRow setValue(String value) {
        this.value = value;
        return this;
    }

    public BaseFont getFontStyle() {
        return fontStyle;
    }

    public DataRow setFontStyle(BaseFont fontStyle) {
        this.fontStyle = fontStyle;
        return this;
    }

    public DataRow setFontStyle(String fontString) {
        // Only the BaseFont is kept, so the size 28 and black color passed to FontFactory do not
        // carry over to the row.
        this.fontStyle = FontFactory.getFont(fontString, BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED, 28.0F, Font.NORMAL, BaseColor.BLACK).getBaseFont();
        return this;
    }

    public BaseColor getFontColor() {
        return fontColor;
    }

    public DataRow setFontColor(BaseColor fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public DataRow setFontColor(int r, int g, int b) {
        this.fontColor = new BaseColor(r, g, b);
        return this;
    }

    public float getFontSize() {
        return fontSize;
    }

    public DataRow setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    @Override
    public String toString() {
        return String.format("<%s, %s>", key, value);
    }
}
