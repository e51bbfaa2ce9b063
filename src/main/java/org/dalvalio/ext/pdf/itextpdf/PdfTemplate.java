/*
 * Fills the form fields of a PDF template with DataRow values and writes a flattened copy to a
 * file. The constructor parses the template once, and the setBase methods store global font, color
 * and size defaults that each later mapDataAndWrite call reads. Each call stamps a fresh copy of
 * the parsed template in memory, lays per-row styling over the globals, sets values, flattens and
 * only then writes the bytes out. Failures are rethrown as JingException.
 */
package org.dalvalio.ext.pdf.itextpdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.dalvalio.core.lang.JingException;
import org.dalvalio.core.logger.JingLogger;
import org.dalvalio.core.util.GenericUtil;

/**
 * Pdf template
 *
 */
public class PdfTemplate {
    private static final JingLogger LOGGER = JingLogger.getLogger(PdfTemplate.class);

    private PdfReader reader;
    private BaseFont baseFontStyle;
    private BaseColor baseFontColor;
    private float baseFontSize = -1;

    /**
     * A read failure, such as a missing or malformed file, is wrapped in JingException, so a
     * constructed instance holds a parsed reader.
     */
    public PdfTemplate(final String templateFilePath) throws JingException {
        try {
            reader = new PdfReader(templateFilePath);
            LOGGER.debug("Build Pdf template with file: {}", templateFilePath);
        } catch (Exception e) {
            throw new JingException(e);
        }
    }

    /**
     * Set global font style by font file
     *
     * @param fontString string of font file path
     */
    public void setBaseFont(String fontString) throws JingException {
        this.baseFontStyle = FontFactory.getFont(fontString, BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED, 28.0F, Font.NORMAL, BaseColor.BLACK).getBaseFont();
        LOGGER.debug("Set global font style: {}", fontString);
    }

    /**
     * Set global font style
     *
     * @param baseFont font style
     */
    public void setBaseFont(BaseFont baseFont) throws JingException {
        this.baseFontStyle = baseFont;
        LOGGER.debug("Set global font style: {}", baseFont.getPostscriptFontName());
    }

    /**
     * Set global font color
     *
     * @param red   color of red [0 - 255]
     * @param green color of green [0 - 255]
     * @param blue  color of blue [0 - 255]
     */
    public void setBaseColor(int red, int green, int blue) throws JingException {
        this.baseFontColor = new BaseColor(red, green, blue);
        LOGGER.debug("Set global font color: [{}, {}, {}]", red, green, blue);
    }

    /**
     * Set global font size
     *
     * @param fontSize font size
     */
    public void setBaseFontSize(float fontSize) throws JingException {
        this.baseFontSize = fontSize;
        LOGGER.debug("Set global font size: {}", fontSize);
    }

    /**
     * Fill Pdf data in template
     *
     * @param dataRowList data rows
     * @param outputFile  file to store pdf stream
     */
    public void mapDataAndWrite(List<DataRow> dataRowList, File outputFile) throws JingException {
        try {
            LOGGER.debug("Generate PDF...");
            LOGGER.debug("data: {}", dataRowList);
            LOGGER.debug("output: {}", outputFile.getAbsolutePath());
            // With a count of 0 nothing is stamped and the output file is not created.
            int count = GenericUtil.countList(dataRowList);

            if (0 != count) {
                try (ByteArrayOutputStream writer = new ByteArrayOutputStream()) {
                    // A stamper uses up its reader, so each call stamps a copy of the template.
                    PdfStamper stamper = new PdfStamper(new PdfReader(reader), writer);
                    AcroFields fields = stamper.getAcroFields();
                    // Makes iText build each field's visible appearance from its new value, which
                    // flattening below then turns into page content.
                    fields.setGenerateAppearances(true);
                    if (null != baseFontStyle) {
                        ArrayList<BaseFont> fontList = new ArrayList<>();
                        fontList.add(baseFontStyle);
                        // The global font is a substitution font, used where a field's own font
                        // lacks a character. Fonts are set per row only, with no global textfont
                        // fallback.
                        fields.setSubstitutionFonts(fontList);
                    }

                    for (int i = 0; i < count; i++) {
                        DataRow dataRow = dataRowList.get(i);
                        if (null != dataRow.getFontStyle()) {
                            fields.setFieldProperty(dataRow.getKey(), "textfont", dataRow.getFontStyle(), null);
                        }
                        if (null != dataRow.getFontColor()) {
                            fields.setFieldProperty(dataRow.getKey(), "textcolor", dataRow.getFontColor(), null);
                        } else if (null != baseFontColor) {
                            fields.setFieldProperty(dataRow.getKey(), "textcolor", baseFontColor, null);
                        }
                        // Row size wins over global size: row -1 with global 12 gives 12, row 0
                        // with global 12 gives 0, and both -1 leave the template's size.
                        if (-1 < dataRow.getFontSize()) {
                            fields.setFieldProperty(dataRow.getKey(), "textsize", dataRow.getFontSize(), null);
                        } else if (-1 < baseFontSize) {
                            fields.setFieldProperty(dataRow.getKey(), "textsize", baseFontSize, null);
                        }
                        // Properties are set before the value so the generated appearance uses
                        // them. The boolean result of setField is ignored, so a key with no
                        // matching field is passed over.
                        fields.setField(dataRow.getKey(), dataRow.getValue());
                    }
                    // Flattening must be requested before close, which finishes writing the
                    // stamped PDF into the byte buffer.
                    stamper.setFormFlattening(true);
                    stamper.close();

                    // The file is opened only after stamping succeeded, so an earlier failure
                    // leaves any existing output file untouched.
                    try (OutputStream fos = new FileOutputStream(outputFile)) {
                        fos.write(writer.toByteArray());
                        fos.flush();
                    }
                }
            }
        } catch (Exception e) {
            throw new JingException(e);
        }
    }
}
