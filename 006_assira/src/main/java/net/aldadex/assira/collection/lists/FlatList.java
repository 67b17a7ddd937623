/*
 * Presents a sequence of lists as one list without copying: the joined lists are kept by reference
 * in order, and each index maps into the list that covers it. Index-based methods scan the lists
 * from the first, summing sizes until the index falls inside one, then delegate with the index
 * minus that list's start offset. Writes go to the underlying lists, so their changes show here
 * and the reverse. Iteration uses a cursor that moves across list boundaries and skips empty
 * lists.
 */
package net.aldadex.assira.collection.lists;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

public class FlatList<T> extends AbstractSequentialList<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The joined lists in order; each entry is the caller's list itself, not a copy.
     */
    private final LinkedList<List<T>> content = new LinkedList<>();

    public FlatList() {

    }

    @SafeVarargs
    public FlatList(List<T> ... values) {
        this();
        joinAll(Arrays.asList(values));
    }

    public FlatList(Stream<List<T>> values) {
        this();
        joinAll(values);
    }

    public FlatList(List<List<T>> values) {
        this();
        joinAll(values);
    }

    public FlatList<T> join(List<T> list) {
        content.add(list);
        return this;
    }

    /**
     * Inserts a whole list at a position among the joined lists, not at an element index.
     */
    public FlatList<T> join(int index, List<T> list) {
        content.add(index, list);
        return this;
    }

    public final FlatList<T> joinAll(List<List<T>> list) {
        content.addAll(list);
        return this;
    }

    public final FlatList<T> joinAll(Stream<List<T>> stream) {
        stream.forEachOrdered(content::add);
        return this;
    }

    public final FlatList<T> joinAll(int index, List<List<T>> list) {
        content.addAll(index, list);
        return this;
    }

    @Override
    public int size() {
        int size = 0;
        for (List<T> list : content) {
            size += list.size();
        }
        return size;
    }

    @Override
    public boolean contains(Object value) {
        for (List<T> list : content) {
            if (list.contains(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public T get(int index) {
        int begin = 0, end = 0;
        for (List<T> content : content) {
            begin = end;
            end += content.size();
            if (index < end) {
                return content.get(index - begin);
            }
        }
        throw new IndexOutOfBoundsException("index=" + index + " size=" + end);
    }

    @Override
    public void add(int index, T element) {
        int begin = 0, end = 0;
        for (List<T> content : content) {
            begin = end;
            end += content.size();
            if (index < end) {
                content.add(index - begin, element);
                return;
            }
        }
        if (index == end) {
            content.getLast().add(element);
            return;
        }
        throw new IndexOutOfBoundsException("index=" + index + " size=" + end);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> values) {
        int begin = 0, end = 0;
        for (List<T> content : content) {
            begin = end;
            end += content.size();
            if (index < end) {
                return content.addAll(index - begin, values);
            }
        }
        if (index == end) {
            return content.getLast().addAll(values);
        }
        throw new IndexOutOfBoundsException("index=" + index + " size=" + end);
    }

    @Override
    public T remove(int index) {
        int begin = 0, end = 0;
        for (List<T> content : content) {
            begin = end;
            end += content.size();
            if (index < end) {
                return content.remove(index - begin);
            }

        }
        throw new IndexOutOfBoundsException("index=" + index + " size=" + end);
    }

    @Override
    public T set(int index, T element) {
        int begin = 0, end = 0;
        for (List<T> content : content) {
            begin = end;
            end += content.size();
            if (index < end) {
                return content.set(index - begin, element);
            }

        }
        throw new IndexOutOfBoundsException("index=" + index + " size=" + end);
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return new JoinIterator<>(content, index);
    }

    @Override
    public List<T> subList(int begin, int end) {
        return ListUtils.sublist(this, begin, end);
    }

    /**
     * Cursor over the joined lists: li walks the outer list, cc and ci are the current list and
     * its own iterator, csize is that list's size and begin is the global index of its first
     * element, so nextIndex and previousIndex are begin plus ci's own index.
     */
    private static final class JoinIterator<T> implements ListIterator<T> {

        private final ListIterator<List<T>> li;
        private List<T> cc;
        private ListIterator<T> ci;
        private int csize;
        private int begin;

        /**
         * Subtracts each earlier list's size from index until it fits; an index equal to a list's
         * size stops at that list's end, not at the start of the next. For sizes [3,4] and index
         * 5, the second list is reached with index 2 and begin 3. With no lists only index 0 is
         * accepted, on an empty iterator.
         */
        public JoinIterator(List<List<T>> data, int index) {
            li = data.listIterator();
            csize = 0;
            cc = Collections.emptyList();
            ci = Collections.emptyListIterator();

            while (li.hasNext()) {
                index -= csize;
                begin += csize;
                List<T> list = li.next();
                csize = list.size();
                if (index <= csize) {
                    cc = list;
                    ci = list.listIterator(index);
                    return;
                }
            }
            if (index != 0 || !data.isEmpty()) {
                throw new IndexOutOfBoundsException("index=" + index);
            }
        }

        @Override
        public boolean hasNext() {
            if (ci.hasNext()) {
                return true;
            }
            while (ci.hasNext() == false && li.hasNext() == true) {
                begin += csize;
                List<T> list = li.next();
                csize = list.size();
                cc = list;
                ci = list.listIterator();
                if (csize > 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return ci.next();
        }

        @Override
        public int nextIndex() {
            return begin + ci.nextIndex();
        }

        @Override
        public boolean hasPrevious() {
            return begin > 0 || ci.hasPrevious();
        }

        @Override
        public T previous() {
            if (!hasPrevious()) {
                throw new NoSuchElementException();
            }
            while (!ci.hasPrevious()) {
                List<T> list = li.previous();
                if (cc == list) {
                    list = li.previous();
                }
                li.next();
                cc = list;
                csize = list.size();
                begin -= csize;
                ci = list.listIterator(list.size());
            }
            return ci.previous();
        }

        @Override
        public int previousIndex() {
            return begin + ci.previousIndex();
        }

        @Override
        public void remove() {
            ci.remove();
            csize--;
        }

        @Override
        public void set(T e) {
            ci.set(e);
        }

        @Override
        public void add(T e) {
            if (ci != null && (hasNext() || li.hasPrevious())) {
                ci.add(e);
                csize++;
            } else {
                throw new IllegalStateException("JoinList must contain at least one list if you want to add elements");
            }
        }
    }
}
