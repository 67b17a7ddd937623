/*
 * Builds a single-sheet streaming .xlsx workbook and writes it to the target path only when
 * closed. An optional header is written once at row 0 and fixes the column order that map-based
 * rows follow. The appendRow methods create a new row at the current row count and fill it.
 * appendCells and changeCell add to or overwrite cells of a row that must already exist, by
 * default the last one.
 */
package net.aldadex.assira.xls;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.aldadex.assira.collection.iterators.IterableUtils;
import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.query.CQuery;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class XLSWriter implements AutoCloseable {

    private final Path target;
    private final SXSSFWorkbook wb;
    private final Sheet sh;
    private List<String> header;
    private boolean opened;

    public XLSWriter(String filename) {
        this(Paths.get(filename));
    }

    public XLSWriter(Path filename) {
        this.target = filename;
        this.wb = new SXSSFWorkbook();
        this.sh = this.wb.createSheet();
        this.opened = true;
    }

    @Override
    public void close() throws IOException {
        if (!this.opened) {
            return;
        }

        // The file is written only here. dispose in finally releases the streaming workbook's
        // temporary data and clears opened even if writing fails, so a second close does nothing.
        try (OutputStream ostream = new FileOutputStream(target.toFile())) {
            this.wb.write(ostream);
        } finally {
            this.wb.dispose();
            this.opened = false;
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean hasHeader() {
        return this.header != null;
    }

    public XLSWriter header(Row cells) {
        return header(CQuery.from().iterable(cells).map(XLSUtils::text));
    }

    public XLSWriter header(Iterable<String> cells) {
        if (hasHeader()) {
            throw new IllegalStateException("Header is already defined");
        }

        // A copy of the names is kept for map lookups, and the same names become row 0; a second
        // call throws.
        this.header = IteratorUtils.collect(cells.iterator(), new ArrayList<>());
        return appendRowAt(0, cells);
    }

    public XLSWriter appendRowAt(int rowIndex, Row cells) {
        return appendCells(this.sh.createRow(rowIndex).getRowNum(), cells);
    }

    public XLSWriter appendRowAt(int rowIndex, Iterable<String> cells) {
        return appendCells(this.sh.createRow(rowIndex).getRowNum(), cells);
    }

    public XLSWriter appendRowAt(int rowIndex, Map<String, String> cells) {
        if (!hasHeader()) {
            throw new IllegalStateException("Define header first");
        }
        return appendCells(this.sh.createRow(rowIndex).getRowNum(), cells);
    }

    public XLSWriter appendRow(Row cells) {
        // The next index is the count of existing rows. That lands after the last row only while
        // rows run contiguously from 0; for example, a header plus two rows gives index 3.
        return appendRowAt(sh.getPhysicalNumberOfRows(), cells);
    }

    public XLSWriter appendRow(String[] cells) {
        return appendRow(Arrays.asList(cells));
    }

    public XLSWriter appendRow(Iterable<String> cells) {
        return appendRowAt(this.sh.getPhysicalNumberOfRows(), cells);
    }

    public XLSWriter appendRow(Map<String, String> cells) {
        return appendRowAt(this.sh.getPhysicalNumberOfRows(), cells);
    }

    public XLSWriter appendCells(int rowIndex, Map<String, String> cells) {
        if (!hasHeader()) {
            throw new IllegalStateException("Define header first");
        }

        Row row = sh.getRow(rowIndex);
        for (int n = this.header.size(), index = 0; index < n; ++index) {
            // Columns follow header order; a header name absent from the map yields a null value
            // for that cell.
            row.createCell(index).setCellValue(cells.get(this.header.get(index)));
        }

        return this;
    }

    public XLSWriter appendCells(Row cells) {
        return appendCells(this.sh.getLastRowNum(), cells);
    }

    public XLSWriter appendCells(int rowIndex, Row cells) {
        return appendCells(rowIndex, IterableUtils.map(cells, cell -> XLSUtils.text(cell)));
    }

    public XLSWriter appendCells(Iterable<String> cells) {
        return appendCells(this.sh.getLastRowNum(), cells);
    }

    public XLSWriter appendCells(int rowIndex, Iterable<String> cells) {
        Row row = sh.getRow(rowIndex);
        // getLastCellNum is -1 for a row without cells, hence the max with 0. A row holding A and
        // B gives 2, so new text starts at column C.
        int last = Math.max(0, row.getLastCellNum());
        for (String text : cells) {
            row.createCell(last++)
                    .setCellValue(text);
        }
        return this;
    }

    public XLSWriter changeCell(int rowIndex, int cellIndex, String value) {
        Row row = sh.getRow(rowIndex);
        row.createCell(cellIndex).setCellValue(value);
        return this;
    }

    public XLSWriter changeCell(int cellIndex, String value) {
        // Targets the last row by index; createCell replaces any cell already at cellIndex.
        Row row = sh.getRow(sh.getLastRowNum());
        row.createCell(cellIndex).setCellValue(value);
        return this;
    }

}
