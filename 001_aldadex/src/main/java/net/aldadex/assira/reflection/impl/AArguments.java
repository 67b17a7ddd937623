package net.aldadex.assira.reflection.impl;

import java.io.Serializable;
import java.lang.reflect.Parameter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.aldadex.assira.collection.query.CQuery;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.reflection.IArgument;
import net.aldadex.assira.reflection.IArguments;
import net.aldadex.assira.reflection.IClasses;
import net.aldadex.assira.reflection.IElement;
import net.aldadex.assira.reflection.IElements;
import net.aldadex.assira.reflection.IHints;

/**
 * Arguments of an executable. The count is known up front, so count() does not run the query.
 */
public class AArguments extends AElements<IArgument> implements IArguments, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Must equal the number of elements the stream yields; writeReplace rebuilds it from the list
     * size.
     */
    private final int count;

    AArguments(IHints hints, int count, CQuery<IArgument> stream) {
        super(hints, stream);
        this.count = count;
    }

    @Override
    public int count() {
        return count;
    }

    @Override
    public boolean isEmpty() {
        // Tested on the count, so the query is not run.
        return count == 0;
    }

    /**
     * Throws IReflectiveException when an argument has no name.
     */
    @Override
    public List<String> names() {
        return list(IElement::name);
    }

    @Override
    public IClasses types() {
        return FElements.newClasses(AHints.EMPTY, stream(IArgument::type));
    }

    @Override
    public CQuery<Parameter> reflective() {
        return stream(IArgument::reflective);
    }

    @Override
    public Map<String, IArgument> map() {
        final Map<String, IArgument> map = new LinkedHashMap<>();
        // LinkedHashMap keeps argument order. If two arguments share a name, the later one
        // replaces the earlier, and the key keeps its first position.
        each(a -> map.put(a.name(), a));
        return map;
    }

    /**
     * The executables the arguments belong to, one per argument.
     */
    @Override
    public IElements<? extends IElement> parent() {
        // One executable per argument, so the same executable repeats once for each of its
        // arguments.
        return FElements.newExecutables(AHints.EMPTY, stream(IArgument::parent));
    }

    /**
     * Serializes a snapshot list and the hints, and rebuilds the arguments on read.
     */
    protected Object writeReplace() {
        // Hints and list go into locals, so the lambda holds them rather than this.
        final IHints cHints = hints();
        // The list is a snapshot taken at write time. Its size becomes the count on read.
        final List<IArgument> cList = list();
        return SerializationUtils.proxy(() -> FElements.newArguments(cHints, cList.size(), CQuery.from(cList)));
    }
}
