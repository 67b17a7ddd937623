/*
 * Builds at runtime a public subclass of a model class that reports property changes. It copies
 * the model's inner classes, adds a private router field filled by a one-argument constructor, and
 * overrides every setter. Each override signals a BeanEvent change with the getter's current value
 * and the new value, then calls the original setter. generate assembles this bytecode and defines
 * the class through the given loader, and it rejects any model that has a final setter.
 */
package net.aldadex.assira.observable.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import net.aldadex.assira.events.EventRouter;
import net.aldadex.assira.observable.BeanEvent;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IAttributes;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IClassLoader;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.reflection.asm.AsmClassBuilder;
import net.aldadex.assira.reflection.asm.AsmInnerScanner;
import net.aldadex.assira.reflection.asm.AsmMethodBuilder;
import net.aldadex.assira.reflection.util.MemberUtils;

public class CGModel<T> {

    private static final IClass<EventRouter> I_ROUTER = IClass.typeinfo(EventRouter.class);
    private static final IMethod M_SIGNAL = CGModel.I_ROUTER.method("signalEvent").get();
    private static final String F_ROUTER = "router";
    private static final IClass<BeanEvent> I_EVENT = IClass.typeinfo(BeanEvent.class);
    private static final IMethod M_EVENT_CHANGE = CGModel.I_EVENT.method("change").get();
    private final IClass<T> model;
    private final IClassLoader loader;
    private final String name;
    private final AsmClassBuilder writer;

    public CGModel(IClassLoader loader, IClass<T> model) {
        this.model = model;
        this.loader = loader;
        this.name = model.name() + "$asm:observable";
        this.writer = new AsmClassBuilder(IAttributes.of(IAttribute.PUBLIC), name, this.model, Collections.emptyList());
    }

    public IClass<T> generate() {
        for (IClass<?> c : new AsmInnerScanner().scan(this.model).result()) {
            writer.inner(c);
        }

        // Holds the router passed to the generated constructor; every overridden setter reads it.
        writer.field(IAttributes.of(IAttribute.PRIVATE), I_ROUTER, F_ROUTER);

        implementConstructor();

        for (IMethod m : this.model.methods()) {
            if (m.isSetter()) {
                // A final setter cannot be overridden, so its changes would go unreported; the
                // whole model is refused instead.
                if (m.isFinal()) {
                    throw new IllegalArgumentException(model + " is not observable because setter is final: " + m.name());
                }
                implementProperty(m);
            }
        }

        return loader.defineIClass(name, writer.bytecode());
    }

    private void implementConstructor() {
        // The generated constructor takes only the router: it runs the model's no-argument
        // constructor on this, then stores argument 1 in the router field.
        AsmMethodBuilder m = writer.constructor(IAttributes.of(IAttribute.PUBLIC), Arrays.asList(I_ROUTER), Collections.emptyList());
        m.load(IClass.OBJECT, 0);
        m.invokeInit(model, Collections.emptyList());
        m.load(IClass.OBJECT, 0);
        m.load(IClass.OBJECT, 1);
        m.putField(writer.type(), I_ROUTER, F_ROUTER);

        m.returns();
        m.end();
    }

    private void implementProperty(IMethod setter) {
        IMethod getter = MemberUtils.asGetter(setter);
        // A primitive value is loaded by its own opcode and boxed for the event.
        IClass<?> type = setter.arguments().types().first().get();
        AsmMethodBuilder m = writer.method(IAttributes.of(IAttribute.PUBLIC), setter.name(), setter);

        // router.signalEvent(BeanEvent.change(this, property, getter(), value))
        m.load(IClass.OBJECT, 0);
        // The operands are pushed in call order: router, this, property name, old value from the
        // getter, new value.
        m.getField(writer.type(), I_ROUTER, F_ROUTER);

        m.load(IClass.OBJECT, 0);

        m.push(MemberUtils.asPropertyName(setter.name()));

        m.load(IClass.OBJECT, 0);
        // The getter runs before the super setter call, so the event sees the value that is about
        // to be replaced.
        m.invokeVirtual(writer.type(), getter);
        if (getter.returns().isPrimitive()) {
            m.box(getter.returns());
        }
        m.load(type, 1);
        if (type.isPrimitive()) {
            m.box(type);
        }

        m.invokeStatic(M_EVENT_CHANGE);

        m.invokeVirtual(I_ROUTER, M_SIGNAL);
        // Discards the result signalEvent leaves on the operand stack before the super call is set
        // up.
        m.pop();

        // super.setter(value)
        m.load(IClass.OBJECT, 0);
        m.load(type, 1);
        // invokespecial calls the model's setter directly; a virtual call here would dispatch back
        // to this override and recurse.
        m.invokeSpecial(model, setter);

        m.returns(setter.returns());
        m.end();
    }
}
