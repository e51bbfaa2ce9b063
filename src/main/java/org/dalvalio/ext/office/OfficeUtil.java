/*
 * Wraps Apache POI to open, create and save spreadsheet workbooks and to style, merge and read
 * cells. The file extension picks the workbook kind: ".xls" and ".et" map to the HSSF binary
 * format, and ".xlsx" maps to XSSF. A CellStyle builder owns one POI style made on a given
 * workbook, and its setters return the builder so calls can be chained; add2Cell applies that
 * style through the thin Cell wrapper. Styles and data formats must be built against the same
 * workbook that is later passed to writeExcel, which writes the workbook and then closes it.
 */
package org.dalvalio.ext.office;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dalvalio.core.lang.JingException;
import org.dalvalio.core.logger.JingLogger;
import org.dalvalio.core.util.StringUtil;

public class OfficeUtil {

    private static final JingLogger LOGGER = JingLogger.getLogger(OfficeUtil.class);

    /**
     * Each constant holds a file extension with its leading dot, matched against the part of a
     * file name from the last dot onward.
     */
    public enum Suffix {
        XLS(".xls"),
        XLSX(".xlsx"),
        ET(".et");

        private final String suffix;

        Suffix(String suffix) {
            this.suffix = suffix;
        }

        public String getValue() {
            return this.suffix;
        }

        /**
         * Linear scan with equalsIgnoreCase, so ".XLSX" matches XLSX. It returns null for an
         * unknown extension or a null argument, and callers must check for that null.
         */
        public static Suffix getSuffix(String suffix) {
            for (Suffix s : Suffix.values()) {
                if (s.suffix.equalsIgnoreCase(suffix)) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * getValue returns the stored string exactly as written, and that string becomes the font name
     * in the workbook.
     */
    public enum FontName {
        SimSun("SimSun"),
        Calibri(".Calibri"),
        YaHei("Microsoft YaHei");

        private final String fontName;

        FontName(String fontName) {
            this.fontName = fontName;
        }

        public String getValue() {
            return this.fontName;
        }
    }

    /**
     * Holds one POI style created on the given workbook. The workbook is kept because new fonts
     * must be created on it and HSSF styles need it to look up their font.
     */
    public static class CellStyle {

        private org.apache.poi.ss.usermodel.CellStyle cellStyle;
        private Workbook excel;
        /**
         * Stays false until the first font setter runs. Once it is true, later font changes edit
         * the font already attached instead of creating another one.
         */
        private boolean fontFlag = false;

        /**
         * Private, so instances come only from createCellStyle.
         */
        private CellStyle(Workbook excel) {
            this.excel = excel;
            this.cellStyle = excel.createCellStyle();
        }

        /**
         * The underlying POI style is shared by reference, so later changes to this builder also
         * show on every cell it was already added to.
         */
        public Cell add2Cell(org.apache.poi.ss.usermodel.Cell cell) {
            return new Cell(cell).setCellStyle(this.cellStyle);
        }

        /**
         * dataFormat is a format index, such as one returned by createDataFormat for this same
         * workbook.
         */
        public CellStyle setCellFormat(short dataFormat) {
            this.cellStyle.setDataFormat(dataFormat);
            return this;
        }

        /**
         * Sides are positional in the order top, bottom, left, right. Sides beyond the array
         * length keep their current border and extra entries are ignored; for example,
         * setBorder(THIN, NONE) sets a thin top and no bottom and leaves left and right as they
         * were.
         */
        public CellStyle setBorder(BorderStyle... styles) {
            if (null == styles || styles.length == 0) {
                return this;
            }
            this.cellStyle.setBorderTop(styles[0]);
            if (styles.length > 1)
                this.cellStyle.setBorderBottom(styles[1]);
            if (styles.length > 2)
                this.cellStyle.setBorderLeft(styles[2]);
            if (styles.length > 3)
                this.cellStyle.setBorderRight(styles[3]);
            return this;
        }

        public CellStyle setAllBorder(BorderStyle style) {
            this.cellStyle.setBorderTop(style);
            this.cellStyle.setBorderBottom(style);
            this.cellStyle.setBorderLeft(style);
            this.cellStyle.setBorderRight(style);
            return this;
        }

        public CellStyle setTopBorder(BorderStyle style) {
            this.cellStyle.setBorderTop(style);
            return this;
        }

        public CellStyle setBottomBorder(BorderStyle style) {
            this.cellStyle.setBorderBottom(style);
            return this;
        }

        public CellStyle setLeftBorder(BorderStyle style) {
            this.cellStyle.setBorderLeft(style);
            return this;
        }

        public CellStyle setRightBorder(BorderStyle style) {
            this.cellStyle.setBorderRight(style);
            return this;
        }

        /**
         * The first font call creates a font and attaches it. Later calls edit that attached font
         * in place through the concrete style type, and HSSF needs the workbook to resolve the
         * font index. Size is in points and is narrowed to short.
         */
        public CellStyle setFontNameAndSize(String fontName, int size) {
            if (this.fontFlag && this.cellStyle instanceof HSSFCellStyle) {
                ((HSSFCellStyle) this.cellStyle).getFont(this.excel).setFontName(fontName);
                ((HSSFCellStyle) this.cellStyle).getFont(this.excel).setFontHeightInPoints((short) size);
            } else if (this.fontFlag && this.cellStyle instanceof XSSFCellStyle) {
                ((XSSFCellStyle) this.cellStyle).getFont().setFontName(fontName);
                ((XSSFCellStyle) this.cellStyle).getFont().setFontHeightInPoints((short) size);
            } else {
                // A new font starts with POI defaults for every attribute other than the ones set
                // here.
                Font font = this.excel.createFont();
                font.setFontName(fontName);
                font.setFontHeightInPoints((short) size);
                this.cellStyle.setFont(font);
            }
            this.fontFlag = true;
            return this;
        }

        /**
         * Same logic as the String overload, using the enum's stored name.
         */
        public CellStyle setFontNameAndSize(FontName fontName, int size) {
            if (this.fontFlag && this.cellStyle instanceof HSSFCellStyle) {
                ((HSSFCellStyle) this.cellStyle).getFont(this.excel).setFontName(fontName.getValue());
                ((HSSFCellStyle) this.cellStyle).getFont(this.excel).setFontHeightInPoints((short) size);
            } else if (this.fontFlag && this.cellStyle instanceof XSSFCellStyle) {
                ((XSSFCellStyle) this.cellStyle).getFont().setFontName(fontName.getValue());
                ((XSSFCellStyle) this.cellStyle).getFont().setFontHeightInPoints((short) size);
            } else {
                Font font = this.excel.createFont();
                font.setFontName(fontName.getValue());
                font.setFontHeightInPoints((short) size);
                this.cellStyle.setFont(font);
            }
            this.fontFlag = true;
            return this;
        }

        public CellStyle setAlignment(HorizontalAlignment alignment, VerticalAlignment verticalAlignment) {
            this.cellStyle.setAlignment(alignment);
            this.cellStyle.setVerticalAlignment(verticalAlignment);
            return this;
        }

        public CellStyle setWrap(boolean wrap) {
            this.cellStyle.setWrapText(wrap);
            return this;
        }

        /**
         * Shares fontFlag with the font-name setters, so setBold followed by setFontNameAndSize
         * edits one font and keeps both settings in either order. Without the flag, the second
         * call would attach a fresh font and lose the first setting.
         */
        public CellStyle setBold(boolean bold) {
            if (this.fontFlag && this.cellStyle instanceof HSSFCellStyle) {
                ((HSSFCellStyle) this.cellStyle).getFont(this.excel).setBold(bold);
            } else if (this.fontFlag && this.cellStyle instanceof XSSFCellStyle) {
                ((XSSFCellStyle) this.cellStyle).getFont().setBold(bold);
            } else {
                Font font = this.excel.createFont();
                font.setBold(bold);
                this.cellStyle.setFont(font);
            }
            this.fontFlag = true;
            return this;
        }
    }

    /**
     * A minimal wrapper so a styled cell can be returned from add2Cell; getBase gives back the POI
     * cell for setting values.
     */
    public static class Cell {

        private org.apache.poi.ss.usermodel.Cell cell;

        public Cell(org.apache.poi.ss.usermodel.Cell cell) {
            this.cell = cell;
        }

        public Cell setCellStyle(org.apache.poi.ss.usermodel.CellStyle cellStyle) {
            this.cell.setCellStyle(cellStyle);
            return this;
        }

        public org.apache.poi.ss.usermodel.Cell getBase() {
            return this.cell;
        }
    }

    /**
     * XLS and ET are parsed as HSSF and XLSX as XSSF. The stream is not closed here, so the caller
     * keeps ownership of it. Any parse error, including the default branch's own throw, is caught
     * and rewrapped with the suffix in the message.
     */
    public static Workbook readExcel(InputStream is, Suffix suffix)
            throws JingException {
        LOGGER.debug("Reading excel with InputStream... [suffix: {}]", suffix);
        try {
            switch (suffix) {
                case XLS:
                case ET:
                    return new HSSFWorkbook(is);
                case XLSX:
                    return new XSSFWorkbook(is);
                default:
                    throw new JingException("Invalid excel suffix: {}", suffix.getValue());
            }
        } catch (Exception e) {
            throw new JingException(e, "Failed to get workbook by suffix: {}", suffix.getValue());
        }
    }

    /**
     * The extension is taken from the last dot onward: "report.v2.XLSX" gives ".XLSX", which
     * matches XLSX. A name with no dot makes lastIndexOf return -1, and the resulting substring
     * failure is reported as an invalid suffix.
     */
    public static Workbook readExcel(File file) throws JingException {
        LOGGER.debug("Reading excel with file... [file: {}]", file.getName());
        String suffix = null;
        try {
            suffix = file.getName().substring(file.getName().lastIndexOf("."));
        } catch (Exception e) {
            throw new JingException(e, "Invalid file suffix: {}", file.getName());
        }
        if (StringUtil.isEmpty(suffix)) {
            throw new JingException("Invalid file suffix: {}", file.getName());
        }

        InputStream is = null;
        try {
            is = new FileInputStream(file);
            Workbook excel = OfficeUtil.readExcel(is, Suffix.getSuffix(suffix));
            // The stream is closed and its reference nulled on success so that finally does not
            // close it twice. On failure, finally closes the stream and only logs a close error,
            // so the thrown read error is not replaced.
            is.close();
            is = null;
            return excel;
        } catch (Exception e) {
            throw new JingException(e, "Failed to read workbook: {}", file.getAbsolutePath());
        } finally {
            if (null != is) {
                try {
                    is.close();
                    is = null;
                } catch (Exception e) {
                    LOGGER.error(StringUtil.getErrorStack(e));
                    is = null;
                }
            }
        }
    }

    /**
     * Builds an empty in-memory workbook chosen by the file's extension. Only the name is used and
     * the file itself is not touched; saving happens in writeExcel.
     */
    public static Workbook createExcel(File file) throws JingException {
        LOGGER.debug("Creating excel with file... [file: {}]", file.getName());
        String suffixStr = null;
        try {
            suffixStr = file.getName().substring(file.getName().lastIndexOf("."));
        } catch (Exception e) {
            throw new JingException(e, "Invalid file suffix: {}", file.getName());
        }
        if (StringUtil.isEmpty(suffixStr)) {
            throw new JingException("Invalid file suffix: {}", file.getName());
        }
        try {
            Suffix suffix = Suffix.getSuffix(suffixStr);
            // This explicit throw is caught by the surrounding catch, so the caller receives a
            // JingException whose cause is this one.
            if (null == suffix) {
                throw new JingException(StringUtil.mixParameters("Invalid excel suffix: {}", suffixStr));
            }
            switch (suffix) {
                case XLS:
                case ET:
                    return new HSSFWorkbook();
                case XLSX:
                    return new XSSFWorkbook();
                default:
                    throw new JingException("Invalid excel suffix: {}", suffixStr);
            }
        } catch (Exception e) {
            throw new JingException(e, "Failed to get workbook by suffix: {}", suffixStr);
        }
    }

    /**
     * FileOutputStream truncates an existing file. The workbook is closed only after a successful
     * write, so it cannot be reused afterwards. If the write fails, the workbook stays open and
     * only the stream is closed in finally.
     */
    public static void writeExcel(Workbook excel, File file) throws JingException {
        LOGGER.debug("Writing excel to file... [file: {}]", file.getName());
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            excel.write(os);
            os.close();
            os = null;
            excel.close();
        } catch (Exception e) {
            throw new JingException(e, "Failed to write workbook: {}", file.getAbsolutePath());
        } finally {
            if (null != os) {
                try {
                    os.close();
                    os = null;
                } catch (Exception e) {
                    LOGGER.error(StringUtil.getErrorStack(e));
                    os = null;
                }
            }
        }
    }

    /**
     * Each call adds a new style to the workbook. Reuse one builder for many cells rather than
     * creating one per cell.
     */
    public static CellStyle createCellStyle(Workbook excel) {
        return new CellStyle(excel);
    }

    /**
     * getFormat returns the index of an existing format string such as "0.00", or registers the
     * string and returns its new index; pass the result to setCellFormat. Workbook types other
     * than HSSF and XSSF throw.
     */
    public static short createDataFormat(Workbook excel, String formatString) throws JingException {
        if (excel instanceof HSSFWorkbook) {
            HSSFDataFormat dataFormat = ((HSSFWorkbook) excel).createDataFormat();
            return dataFormat.getFormat(formatString);
        } else if (excel instanceof XSSFWorkbook) {
            XSSFDataFormat dataFormat = ((XSSFWorkbook) excel).createDataFormat();
            return dataFormat.getFormat(formatString);
        } else {
            throw new JingException("Invalid workbook type.");
        }
    }

    /**
     * Row and column indices are zero-based and inclusive, and border styles are positional in the
     * same order as setBorder. For example, mergeCell(sheet, 0, 0, 0, 3, THIN) merges A1:D1 and
     * gives it only a thin top border.
     */
    public static void mergeCell(Sheet sheet, int firstRow, int lastRow, int firstCol, int lastCol, BorderStyle... styles) {
        CellRangeAddress rangeAddress = new CellRangeAddress(firstRow, lastRow, firstCol, lastCol);
        sheet.addMergedRegion(rangeAddress);
        if (null == styles || styles.length == 0) {
            return;
        }
        RegionUtil.setBorderTop(styles[0], rangeAddress, sheet);
        if (styles.length > 1)
            RegionUtil.setBorderBottom(styles[1], rangeAddress, sheet);
        if (styles.length > 2)
            RegionUtil.setBorderLeft(styles[2], rangeAddress, sheet);
        if (styles.length > 3)
            RegionUtil.setBorderRight(styles[3], rangeAddress, sheet);
    }

    /**
     * A null cell yields "". Date-formatted cells are numeric, so they come back as their serial
     * number rather than a date string.
     */
    public static String getCellString(org.apache.poi.ss.usermodel.Cell cell) throws JingException {
        if (null == cell) {
            return "";
        }
        String value;
        switch (cell.getCellTypeEnum()) {
            case STRING:
                value = cell.getStringCellValue();
                break;
            case NUMERIC:
                double num = cell.getNumericCellValue();
                // A zero remainder marks a whole number. Casting it to long drops the ".0" and
                // avoids scientific notation: 42.0 becomes "42", 1.0E10 becomes "10000000000", and
                // 3.5 stays "3.5".
                if (num % 1 != 0) {
                    value = String.valueOf(num);
                } else {
                    value = String.valueOf((long) num);
                }
                break;
            case BOOLEAN:
                value = String.valueOf(cell.getBooleanCellValue());
                break;
            case BLANK:
                value = "";
                break;
            // Formula and error cells reach this branch. A formula's cached result is not read, so
            // those cells throw instead of returning a value.
            default:
                throw new JingException("Cannot transfer Cell to String with CellType: " + cell.getCellTypeEnum().toString());
        }
        return value;
    }

}
