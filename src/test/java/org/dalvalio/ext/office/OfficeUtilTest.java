package org.dalvalio.ext.office;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.dalvalio.core.lang.JingException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OfficeUtilTest {

    @TempDir
    Path dir;

    @Test
    void writesAndReadsBackStyledWorkbooks() throws Exception {
        for (String name : new String[]{"book.xlsx", "book.xls"}) {
            File file = dir.resolve(name).toFile();
            Workbook excel = OfficeUtil.createExcel(file);
            Sheet sheet = excel.createSheet("data");
            Row row = sheet.createRow(0);
            OfficeUtil.CellStyle style = OfficeUtil.createCellStyle(excel)
                    .setFontNameAndSize(OfficeUtil.FontName.SimSun, 12)
                    .setBold(true)
                    .setAllBorder(BorderStyle.THIN)
                    .setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.CENTER)
                    .setWrap(true)
                    .setCellFormat(OfficeUtil.createDataFormat(excel, "0.00"));
            style.add2Cell(row.createCell(0)).getBase().setCellValue("标题");
            row.createCell(1).setCellValue(3.0);
            row.createCell(2).setCellValue(2.5);
            row.createCell(3).setCellValue(true);
            row.createCell(4);
            OfficeUtil.mergeCell(sheet, 1, 2, 0, 4, BorderStyle.THIN, BorderStyle.THIN);
            OfficeUtil.writeExcel(excel, file);

            Workbook read = OfficeUtil.readExcel(file);
            Row back = read.getSheet("data").getRow(0);
            assertEquals("标题", OfficeUtil.getCellString(back.getCell(0)));
            assertEquals("3", OfficeUtil.getCellString(back.getCell(1)));
            assertEquals("2.5", OfficeUtil.getCellString(back.getCell(2)));
            assertEquals("true", OfficeUtil.getCellString(back.getCell(3)));
            assertEquals("", OfficeUtil.getCellString(back.getCell(4)));
            assertEquals("", OfficeUtil.getCellString(back.getCell(9)));
            assertTrue(read.getFontAt(back.getCell(0).getCellStyle().getFontIndexAsInt()).getBold());
            assertEquals("0.00", back.getCell(0).getCellStyle().getDataFormatString());
            assertEquals(1, read.getSheet("data").getNumMergedRegions());
        }
    }

    @Test
    void rejectsUnknownSuffixes() {
        assertEquals("Failed to get workbook by suffix: .csv", assertThrows(JingException.class,
                () -> OfficeUtil.createExcel(dir.resolve("book.csv").toFile())).getMessage());
        assertThrows(JingException.class, () -> OfficeUtil.readExcel(dir.resolve("book").toFile()));
    }
}
