/*
 * Converts POI rows and cells to text and to colour and type summaries, and resolves column
 * references against an XLSReader. Rows become lazy string lists that read the row on each get.
 * Fill and font colours become lowercase #rrggbb strings, with white and black as defaults.
 * CellInfo and RowInfo capture these summaries eagerly, and XLSReader compares them when it
 * detects a header.
 */
package net.aldadex.assira.xls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.Data;

import net.aldadex.assira.collection.lists.VirtualList;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.text.StringTraits;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Color;
import org.apache.poi.ss.usermodel.ExtendedColor;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;

public final class XLSUtils {

    public static List<String> text(final Optional<Row> row) {
        return text(row.orElse(null));
    }

    public static List<String> text(final Row row) {
        if (row == null) {
            return Collections.<String>emptyList();
        }
        return new RowAsList(row);
    }

    /**
     * Formulas yield their formula text, not the computed result, and numbers use Double's text
     * form, so 3 becomes "3.0".
     */
    public static String text(final Cell cell) {
        if (cell == null) {
            return "";
        }

        switch (cell.getCellType()) {
            case STRING:
                return cell.getStringCellValue();
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            case NUMERIC:
                return String.valueOf(cell.getNumericCellValue());
            case FORMULA:
                return cell.getCellFormula();
            case BLANK:
            case ERROR:
            default:
                return "";
        }
    }

    public static CellInfo info(final Cell cell) {
        return new CellInfo(cell);
    }

    public static RowInfo info(final Row row) {
        return new RowInfo(row);
    }

    /**
     * Old-format HSSF styles need the workbook to resolve the font colour, while XSSF styles do
     * not. Any other style, or a colour that is neither HSSF nor extended, falls back to black.
     */
    public static String fore(final Cell cell) {
        CellStyle style = cell.getCellStyle();
        if (style instanceof HSSFCellStyle) {
            final HSSFCellStyle hs = (HSSFCellStyle) style;
            final HSSFWorkbook wb = (HSSFWorkbook) cell.getSheet().getWorkbook();
            return color(hs.getFont(wb).getHSSFColor(wb)).orElse("#000000");
        } else if (style instanceof XSSFCellStyle) {
            final XSSFCellStyle xs = (XSSFCellStyle) style;
            final XSSFFont font = xs.getFont();
            return color(font.getXSSFColor()).orElse("#000000");
        } else {
            return "#000000";
        }
    }

    public static String back(final Cell cell) {
        // Uses the fill foreground colour, which is the visible colour of a solid fill; a missing
        // colour becomes white.
        return color(cell.getCellStyle().getFillForegroundColorColor()).orElse("#ffffff");
    }

    public static Optional<String> color(final Color color) {
        if (color instanceof HSSFColor) {
            return Optional.of(color0((HSSFColor) color));
        } else if (color instanceof ExtendedColor) {
            return Optional.of(color0((ExtendedColor) color));
        } else {
            return Optional.empty();
        }
    }

    private static String color0(final HSSFColor color) {
        final short[] rgb = color.getTriplet();
        return String.format("#%02x%02x%02x", rgb[0], rgb[1], rgb[2]);
    }

    private static String color0(final ExtendedColor color) {
        // Java bytes are signed, so each component is widened as unsigned first; byte -1 prints as
        // ff.
        final byte[] rgb = color.getRGB();
        return String.format("#%02x%02x%02x", Byte.toUnsignedInt(rgb[0]), Byte.toUnsignedInt(rgb[1]), Byte.toUnsignedInt(rgb[2]));
    }

    /**
     * Resolution order: null gives 0, numeric text is parsed as an index, and a single A–Z letter
     * counts from A as 0, so C gives 2. Any other text is matched case-insensitively against the
     * trimmed names of the forced first row, and an unmatched name also gives 0.
     */
    public static int getColumnIndex(final XLSReader reader, final String columnName) {
        if (columnName == null) {
            return 0;
        }

        if (StringTraits.isNumber(columnName)) {
            return Integer.parseInt(columnName);
        }

        if (columnName.length() == 1) {
            char c = columnName.charAt(0);
            if (c >= 'A' && c <= 'Z') {
                return c - 65;
            }
        }

        final List<String> head = text(reader.header(true));

        for (int n = head.size(), i = 0; i < n; ++i) {
            if (columnName.equalsIgnoreCase(head.get(i).trim())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns true for non-blank text that is neither a number nor a single A–Z letter, the forms
     * that getColumnIndex treats as positions.
     */
    public static boolean isHeaderIndex(final String text) {
        if (StringTraits.isBlank(text)) {
            return false;
        }

        if (StringTraits.isNumber(text)) {
            return false;
        }

        if (text.length() == 1) {
            char c = text.charAt(0);
            return c < 65 || c > 90;
        }

        return true;
    }

    private XLSUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated"); //NOI18N
    }

    private static final class RowAsList extends VirtualList<String> {

        private final Row row;

        @Override
        public int size() {
            // getLastCellNum is one past the last cell, so cells in B..D give 4 - 1 = 3; a row
            // without cells gives -1 - -1 = 0.
            return row.getLastCellNum() - row.getFirstCellNum();
        }

        @Override
        public String get(int index) {
            // Indexes are relative to the first defined cell, and gaps inside the row read as ""
            // because text(null) returns "".
            return XLSUtils.text(row.getCell(row.getFirstCellNum() + index));
        }

        public RowAsList(final Row row) {
            this.row = row;
        }
    }

    @Data
    public static class CellInfo {

        private final String back;
        private final String fore;
        private final CellType type;
        private final int size;

        public CellInfo(final Cell cell) {
            this.back = XLSUtils.back(cell);
            this.fore = XLSUtils.fore(cell);
            this.type = cell.getCellType();
            this.size = XLSUtils.text(cell).length();
        }
    }

    public static class RowInfo extends ArrayList<CellInfo> {

        public RowInfo(final Row row) {
            // Iterating a POI row yields only cells that exist, so index 0 is the first defined
            // cell, which need not be column A.
            super(CQuery.from().iterable(row).map(CellInfo::new).list());
        }

    }

}
