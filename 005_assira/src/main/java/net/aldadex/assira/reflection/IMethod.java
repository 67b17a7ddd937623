/*
 * Narrows IExecutable to methods and adds the raw Method and getter or setter tests. typeinfo
 * wraps a Method, while symbolic builds an SMethod from only a name, arguments and a return type.
 */
package net.aldadex.assira.reflection;

import java.lang.reflect.Method;

import net.aldadex.assira.reflection.impl.FMethod;
import net.aldadex.assira.reflection.impl.SMethod;

public interface IMethod extends IExecutable {

    static IMethod typeinfo(Method m) {
        return FMethod.newMethod(m);
    }
    
    static IMethod symbolic(String name, IArguments args, IClass<?> rets) {
        return new SMethod(name, args, rets);
    }    

    @Override
    IMethods collect();


    @Override
    IMethod accessible();

    Method reflective();

    boolean isGetter();

    boolean isSetter();
}
