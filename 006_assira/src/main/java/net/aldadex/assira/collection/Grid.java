/*
 * Holds a table as a list of rows, each a list of cells, with column names in a header list and a
 * name-to-position lookup built from that list. Factory methods build the table from maps, beans
 * or ready rows. Row selection, column selection, sort and map return new grids, while get and set
 * change cells in place. The inner views (header, rows, columns, single rows and columns, records
 * and cursors) read the outer fields live, so a cell written through any of them is seen by all.
 * The row and column view lists are built once, when the grid is made.
 */
package net.aldadex.assira.collection;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.RequiredArgsConstructor;

import net.aldadex.assira.collection.lists.IntList;
import net.aldadex.assira.collection.lists.IntListUtils;
import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.collection.lookups.HashLookup;
import net.aldadex.assira.collection.lookups.Lookup;
import net.aldadex.assira.collection.maps.AMap;
import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.collection.query.CQueryAbstract;
import net.aldadex.assira.collection.sets.SetUtils;
import net.aldadex.assira.generic.CompareUtils;
import net.aldadex.assira.reflection.BeanModel;

public class Grid<T> {

    /**
     * Column names in column order, where position i names cell i of a row.
     */
    private final List<String> head;
    /**
     * Name-to-position lookup derived from head; every accessor that takes a column name goes
     * through it.
     */
    private final Lookup<String> headmap;
    /**
     * Rows in order; fromRows, rows(selector) and sort keep the same row list objects rather than
     * copying them.
     */
    private final List<List<T>> data;

    private final Grid<T>.GridHeader header;
    private final Grid<T>.GridRows rows;
    private final Grid<T>.GridColumns columns;

    private Grid(List<String> head, Lookup<String> headmap, List<List<T>> data) {
        this.head = head;
        this.headmap = headmap;
        this.data = data;

        // These views are created last because their field initializers read head and data, which
        // must already be assigned; GridRows and GridColumns fix their element lists from the
        // sizes at this point.
        this.header = new GridHeader();
        this.rows = new GridRows();
        this.columns = new GridColumns();
    }

    private Grid(List<String> head, List<List<T>> data) {
        this(head, initHead(head), data);
    }

    /**
     * Maps each header name to its index, so [id, name] gives id to 0 and name to 1.
     */
    private static Lookup<String> initHead(List<String> head) {
        var out = new HashLookup<String>();
        var n = head.size();
        for (var i = 0; i < n; i++) {
            out.put(head.get(i), i);
        }
        return out;
    }

    public static <T> Grid<T> fromMap(List<? extends Map<String, T>> records) {
        // Collects the union of all keys in first-seen order, so records with keys {a, b} and {b,
        // c} give the header [a, b, c].
        var headset = new LinkedHashSet<String>();
        records.stream().map(Map::keySet).forEach(headset::addAll);

        var head = new ArrayList<>(headset);
        // Each record becomes a row in header order; a key absent from a record yields whatever
        // its get returns, null for a standard map, so {b=3, c=4} becomes [null, 3, 4].
        var data = records.stream()
                .map(r -> head.stream().map(k -> r.get(k)).collect(Collectors.toList()))
                .collect(Collectors.toList());

        return new Grid<T>(head, data);
    }

    /**
     * Each object is turned into a map by its bean model, and fromMap then lays the maps out as
     * rows.
     */
    public static Grid<Object> fromObjects(List<? extends Object> rows) {
        return fromMap(rows.stream()
                .map(v -> BeanModel.typefor(v).fluent(v))
                .collect(Collectors.toList()));
    }

    /**
     * Uses the given lists directly, so later changes to them show in the grid, and row lengths
     * are not checked against the header.
     */
    public static <T> Grid<T> fromRows(List<String> header, List<List<T>> rows) {
        return new Grid<>(header, rows);
    }

    @Override
    public String toString() {
        return "Grid{ header =" + head + ", data=" + data + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Grid)) {
            return false;
        }

        Grid<?> grid = (Grid<?>) o;
        // Equality and hash use only the header and the cells, because headmap is derived from
        // head.
        return Objects.equals(head, grid.head) && Objects.equals(data, grid.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(head, data);
    }

    public Grid<T>.GridHeader header() {
        return this.header;
    }

    public Grid<T>.GridRows rows() {
        return this.rows;
    }

    public Grid<T>.GridColumns columns() {
        return this.columns;
    }

    /**
     * The new grid holds the same row list objects in the selected order and shares the header, so
     * set on either grid changes both.
     */
    public Grid<T> rows(IntList selector) {
        return new Grid<>(head, headmap, IntListUtils.map(selector, (IntFunction<List<T>>) data::get));
    }

    /**
     * Picks the columns at the selector positions for the header and for each row, then rebuilds
     * the lookup for the new header; selector [2, 0] on header [a, b, c] gives [c, a].
     */
    public Grid<T> columns(IntList selector) {
        return new Grid<>(
                IntListUtils.map(selector, (IntFunction<String>) head::get),
                data.stream().map(row -> IntListUtils.map(selector, (IntFunction<T>) row::get)).collect(Collectors.toList())
        );
    }

    public List<List<T>> list() {
        return this.data;
    }

    public CQuery<Grid<T>.GridCursor> stream() {
        // Flattens the row views into one query of cell cursors on this grid.
        return this.rows().unfold(r -> r);
    }

    public List<Map<String, T>> records() {
        // Each record is a map view over its row list, so reads follow later set calls.
        return ListUtils.map(data, row -> new GridRecord(row));
    }

    public T get(int row, int column) {
        return data.get(row).get(column);
    }

    public T get(int row, String column) {
        // Resolves the column name to its index through headmap on each call, then reads as
        // get(int, int) does.
        return data.get(row).get(headmap.getInt(column));
    }

    public void set(int row, int column, T value) {
        data.get(row).set(column, value);
    }

    public void set(int row, String column, T value) {
        data.get(row).set(headmap.getInt(column), value);
    }

    public Grid<T> sort(IntList selector) {
        // Sorting an ordered stream is stable, so rows that are equal on every selected column
        // keep their order; the result shares the header and the row lists.
        return new Grid<>(head, headmap, data.stream().sorted((a, b) -> rowcmp(selector, a, b)).collect(Collectors.toList()));
    }

    /**
     * Calls the mapper once per cell with a cursor on this grid, row by row and left to right, and
     * keeps each result at the same position; header and lookup are reused, so the shape stays the
     * same.
     */
    public <R> Grid<R> map(Function<Grid<T>.GridCursor, R> mapper) {
        List<List<R>> out = new ArrayList<>(data.size());
        int R = rows.size();
        for (var r = 0; r < R; r++) {
            var irow = data.get(r);
            var orow = new ArrayList<R>(irow.size());
            int C = irow.size();
            for (var c = 0; c < C; c++) {
                orow.add(mapper.apply(new GridCursor(r, c)));
            }
            out.add(orow);
        }
        return new Grid<>(head, headmap, out);
    }

    /**
     * Compares the columns in selector order and stops at the first that differs; with indexes [1,
     * 0], rows [x, 2] and [y, 2] tie on column 1 and are then ordered by column 0.
     */
    private int rowcmp(IntList indexes, List<T> a, List<T> b) {
        for (var i : indexes) {
            var c = CompareUtils.cmp(a.get(i), b.get(i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @AllArgsConstructor
    private class GridRecord extends AMap<String, T> {

        private final List<T> row;

        @Override
        public Set<Map.Entry<String, T>> entrySet() {
            return SetUtils.map(headmap.keySet(), key -> new AbstractMap.SimpleImmutableEntry<>(key, row.get(headmap.getInt(key))));
        }

        @Override
        public int size() {
            return head.size();
        }

        @Override
        public boolean containsKey(Object key) {
            return headmap.containsKey(key);
        }

        @Override
        public boolean containsValue(Object value) {
            // Searches the row's cells, so a matching value in any position counts.
            return row.contains(value);
        }

        @Override
        public T get(Object key) {
            return row.get(headmap.get(key));
        }
    }

    /**
     * Header names as a query, backed directly by the head list.
     */
    public class GridHeader extends CQueryAbstract<String> {

        private GridHeader() {
        }

        @Override
        public int size() {
            return head.size();
        }

        @Override
        public Stream<String> stream() {
            return head.stream();
        }

        @Override
        public Iterator<String> iterator() {
            return head.iterator();
        }
    }

    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public class GridColumn extends CQueryAbstract<Grid<T>.GridCursor> {

        private final int index;

        @Override
        public int size() {
            return data.size();
        }

        @Override
        public Stream<Grid<T>.GridCursor> stream() {
            return IntStream.range(0, size()).mapToObj(row -> new GridCursor(row, index));
        }

        @Override
        public Iterator<Grid<T>.GridCursor> iterator() {
            return stream().iterator();
        }

        public T get(int row) {
            return data.get(row).get(index);
        }

    }

    public class GridColumns extends CQueryAbstract<Grid<T>.GridColumn> {

        /**
         * Built once at construction with one view per header name, so later changes to head add
         * no views.
         */
        private final List<Grid<T>.GridColumn> list = IntStream.range(0, size()).mapToObj(i -> new GridColumn(i)).collect(Collectors.toList());

        private GridColumns() {
        }

        @Override
        public int size() {
            return head.size();
        }

        @Override
        public Stream<Grid<T>.GridColumn> stream() {
            return list.stream();
        }

        @Override
        public Iterator<Grid<T>.GridColumn> iterator() {
            return list.iterator();
        }

        public Grid<T>.GridColumn get(int index) {
            return list.get(index);
        }
    }

    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public class GridRow extends CQueryAbstract<Grid<T>.GridCursor> {

        private final int index;

        @Override
        public int size() {
            return head.size();
        }

        @Override
        public Stream<Grid<T>.GridCursor> stream() {
            return IntStream.range(0, size()).mapToObj(column -> new GridCursor(index, column));
        }

        @Override
        public Iterator<Grid<T>.GridCursor> iterator() {
            return stream().iterator();
        }

        public T get(int column) {
            return data.get(index).get(column);
        }

        public T get(String column) {
            return data.get(index).get(headmap.getInt(column));
        }
    }

    public class GridRows extends CQueryAbstract<Grid<T>.GridRow> {

        /**
         * Built once from the row count at construction, so there is a view for each row the grid
         * had at that time.
         */
        private List<Grid<T>.GridRow> list = IntStream.range(0, size()).mapToObj(i -> new GridRow(i)).collect(Collectors.toList());

        private GridRows() {
        }

        @Override
        public int size() {
            return data.size();
        }

        @Override
        public Stream<Grid<T>.GridRow> stream() {
            return list.stream();
        }

        @Override
        public Iterator<Grid<T>.GridRow> iterator() {
            return list.iterator();
        }

        public Grid<T>.GridRow get(int index) {
            return list.get(index);
        }

    }

    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public class GridCursor {

        private final int row;
        private final int column;

        public int row() {
            return row;
        }

        public int column() {
            return column;
        }

        public T get() {
            return data.get(row).get(column);
        }

        public void set(T value) {
            data.get(row).set(column, value);
        }

    }

}
