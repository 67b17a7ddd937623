/*
 * Opens the first sheet of an .xlsx workbook and exposes its rows as queries. Heuristics guess the
 * column count and whether the first row is a header, using a seeded random sample of the later
 * rows. Header detection compares the first row's first-cell colours with the most common colours
 * of the sampled rows' first cells. skipHeader must be set before rows() or cells() is called for
 * them to drop the first row.
 */
package net.aldadex.assira.xls;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.math.MathStats;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XLSReader {

    private final Path path;
    private final XSSFWorkbook wb;
    private final XSSFSheet sh;

    private double accuracy = 0.1;
    private boolean skipHeader = false;

    public XLSReader(String path) throws IOException {
        this(Paths.get(path));
    }

    public XLSReader(final Path path) throws IOException {
        this.path = path;
        // Only the sheet at index 0 is read; no other sheet of the workbook is ever queried here.
        this.wb = new XSSFWorkbook(new FileInputStream(path.toFile()));
        this.sh = wb.getSheetAt(0);
    }

    public static Function<Path, Optional<XLSReader>> loader(final BiConsumer<Path, IOException> onError) {
        return (file) -> load(file, onError);
    }

    /**
     * Turns the checked IOException into an empty Optional after passing the path and the
     * exception to onError, so loader can be used inside stream mappings.
     */
    public static Optional<XLSReader> load(final Path path, final BiConsumer<Path, IOException> onError) {
        try {
            return Optional.of(new XLSReader(path));
        } catch (IOException ex) {
            onError.accept(path, ex);
            return Optional.empty();
        }
    }

    public Path path() {
        return this.path;
    }

    /**
     * Sets the chance, from 0 to 1, that a row at or past index 0x14 is sampled by the heuristics;
     * 1 samples every row, because nextDouble is always below 1.
     */
    public XLSReader accuracy(double accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    /**
     * Returns the mode of getLastCellNum, which is one past the last cell index, over the sampled
     * rows after the first; for example, sampled values 5, 5 and 4 give 5.
     */
    public int detectColumns() {
        return CQuery.from().iterable(sh)
                .skip(1)
                .filter(heuristicFilter())
                .map(Row::getLastCellNum)
                .applyThis(MathStats::mode)
                .getValue();
    }

    public boolean detectHeader() {
        final Row firstRow = CQuery.from().iterable(sh).first().orElse(null);
        // A missing first row, or one with no cells, is never treated as a header.
        if (firstRow == null || firstRow.getPhysicalNumberOfCells() == 0) {
            return false;
        }
        final CQuery<XLSUtils.RowInfo> stat = CQuery.from().iterable(sh)
                .skip(1)
                .filter(heuristicFilter())
                .map(XLSUtils::info);

        final MathStats.Mode<String> back = MathStats.mode(stat.map(r -> r.get(0)).filter(Objects::nonNull).map(XLSUtils.CellInfo::getBack));
        final MathStats.Mode<String> fore = MathStats.mode(stat.map(r -> r.get(0)).filter(Objects::nonNull).map(XLSUtils.CellInfo::getFore));

        final XLSUtils.RowInfo head = XLSUtils.info(firstRow);

        // The mode's count doubled must exceed its domain, for example a count of 6 against a
        // domain of 10. Only then does a differing first-row colour count as a header mark, first
        // for the background and then for the font colour.
        if (2 * back.getCount() > back.getDomain() && !head.get(0).getBack().equals(back.getValue())) {
            return true;
        }

        if (2 * fore.getCount() > fore.getDomain() && !head.get(0).getFore().equals(fore.getValue())) {
            return true;
        }

        return false;
    }

    // keeps the first rows and a reproducible random sample of the rest
    private Predicate<Row> heuristicFilter() {
        // A fresh generator with a fixed seed on each call makes repeated detections on the same
        // sheet pick the same rows.
        final Random rand = new Random(0x3);
        return v -> v.getRowNum() < 0x14 || rand.nextDouble() <= this.accuracy;
    }

    public XLSReader skipHeader() {
        return skipHeader(detectHeader());
    }

    public XLSReader skipHeader(boolean option) {
        this.skipHeader = option;
        return this;
    }

    public Optional<Row> header() {
        return header(false);
    }

    public Optional<Row> header(boolean force) {
        return !force && !detectHeader() ? Optional.empty() : IteratorUtils.first(sh.iterator());
    }

    public CQuery<Row> rows() {
        return CQuery.from()
                .iterable(sh)
                .skip(skipHeader ? 1 : 0);
    }

    public CQuery<List<String>> cells() {
        return CQuery.from()
                .iterable(sh)
                .skip(skipHeader ? 1 : 0)
                .map(XLSUtils::text);
    }

}
