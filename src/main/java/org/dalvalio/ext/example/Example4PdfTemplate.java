/*
 * Fills a PDF template and writes the result to output.pdf in the process's working directory. The
 * template's base font file, RGB colour and font size are set first. A DataList then collects the
 * name/value pairs f1 to f21, each value equal to its name, and mapDataAndWrite receives the list
 * from getList() together with the output file. Nothing is caught here, so any JingException
 * leaves the constructor.
 */
package org.dalvalio.ext.example;

import java.io.File;

import org.dalvalio.core.lang.JingException;
import org.dalvalio.ext.pdf.itextpdf.DataList;
import org.dalvalio.ext.pdf.itextpdf.DataRow;
import org.dalvalio.ext.pdf.itextpdf.PdfTemplate;

public class Example4PdfTemplate {
    public Example4PdfTemplate() throws JingException {
        PdfTemplate pdfTemplate = new PdfTemplate("D:\\Workspace\\idea\\zhdl\\resources\\generate-pdf\\zhdl-template.pdf");
        pdfTemplate.setBaseFont("D:\\Workspace\\idea\\zhdl\\resources\\generate-pdf\\simkai.ttf");
        pdfTemplate.setBaseColor(72, 16, 139);
        pdfTemplate.setBaseFontSize(14F);
        File outputFile = new File("output.pdf");
        DataList dataList = new DataList();
        dataList.add("f1", "f1");
        dataList.add("f2", "f2");
        dataList.add("f3", "f3");
        dataList.add("f4", "f4");
        dataList.add("f5", "f5");
        dataList.add("f6", "f6");
        dataList.add("f7", "f7");
        dataList.add("f8", "f8");
        dataList.add("f9", "f9");
        dataList.add("f10", "f10");
        // f11 is the only entry built as a DataRow, so it can carry its own font size, colour and
        // font file instead of just a name and a value.
        DataRow f11 = new DataRow("f11", "f11");
        f11.setFontSize(28F);
        f11.setFontColor(55,55,55);
        f11.setFontStyle("D:\\Workspace\\idea\\zhdl\\resources\\generate-pdf\\simkai.ttf");
        dataList.add(f11);
        dataList.add("f12", "f12");
        dataList.add("f13", "f13");
        dataList.add("f14", "f14");
        dataList.add("f15", "f15");
        dataList.add("f16", "f16");
        dataList.add("f17", "f17");
        dataList.add("f18", "f18");
        dataList.add("f19", "f19");
        dataList.add("f20", "f20");
        dataList.add("f21", "f21");
        pdfTemplate.mapDataAndWrite(dataList.getList(),outputFile);
    }
}
