package org.dalvalio.ext.pdf.itextpdf;

import static org.junit.jupiter.api.Assertions.*;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfTemplateTest {

    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @TempDir
    Path dir;

    @Test
    void fillsAndFlattensTheForm() throws Exception {
        File template = dir.resolve("template.pdf").toFile();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(template));
        document.open();
        document.add(new Paragraph("Form"));
        String[] names = {"name", "city", "count"};
        for (int i = 0; i < names.length; i++) {
            writer.addAnnotation(new TextField(writer, new Rectangle(50, 700 - 40 * i, 400, 730 - 40 * i), names[i]).getTextField());
        }
        document.close();

        PdfTemplate pdfTemplate = new PdfTemplate(template.getPath());
        pdfTemplate.setBaseFont(FONT);
        pdfTemplate.setBaseColor(72, 16, 139);
        pdfTemplate.setBaseFontSize(14F);
        DataList dataList = new DataList().add("name", "Željko");
        dataList.add(new DataRow("city", "Zürich").setFontSize(20F).setFontColor(55, 55, 55).setFontStyle(FONT));
        Map<String, Object> more = new LinkedHashMap<>();
        more.put("count", 42);
        dataList.putAll(more);
        File output = dir.resolve("output.pdf").toFile();
        pdfTemplate.mapDataAndWrite(dataList.getList(), output);

        PdfReader reader = new PdfReader(output.getPath());
        assertTrue(reader.getAcroFields().getFields().isEmpty());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(text.contains("Željko") && text.contains("Zürich") && text.contains("42"), text);

        File again = dir.resolve("again.pdf").toFile();
        pdfTemplate.mapDataAndWrite(dataList.getList(), again);
        assertTrue(PdfTextExtractor.getTextFromPage(new PdfReader(again.getPath()), 1).contains("Željko"));
    }
}
