/*
 * A single shared class node built on the default context. readResolve returns that instance after
 * deserialization, so identity comparison with it keeps holding.
 */
package net.aldadex.assira.reflection.impl;

import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IContext;

public class NClass<T> extends AClass<T> {

    private static final long serialVersionUID = 1L;
    private static final NClass THIS = new NClass();

    private NClass() {
        super(IContext.DEFAULT);
    }

    protected Object readResolve() {
        return THIS;
    }

    public static IClass getInstance() {
        return THIS;
    }

}
