/*
 * Turns methods of a target object into event listeners. At construction the target's methods pass
 * through an IClass filter chain of EventHandler, IAttribute.VOID and a match against Event, and
 * each method kept is wrapped in a handler chosen by the annotation's router string. handleEvent
 * walks that fixed list and passes an event to every handler whose parameter type accepts it.
 * Handlers differ only in where the bound method runs: directly, through AWTInvoker, through
 * TimerInvoker, or on a named EventDispatcher reached through a tagged wrapper event.
 */
package net.aldadex.assira.events;

import java.util.List;

import net.aldadex.assira.awt.AWTInvoker;
import net.aldadex.assira.functional.special.AnyFunction;
import net.aldadex.assira.reflection.IAttribute;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IMethod;
import net.aldadex.assira.time.TimerInvoker;

/**
 * Objekt do obsługi zdarzeń.
 * Obiekt szuka metod, które są wyposażone w adnotację <code>\@EventHandler</code>,
 * jeśli taka metoda przyjmuje w wywołanie argument będący <code>Event</code> lub
 * jego dowolną podklasą to ten listener jest zarejestrowny aby odbierać
 * zadeklarowane zdarzenia.
 */
public class EventObserver implements EventListener<Event> {

    /**
     * Built once by init and never changed afterwards, so handlers are tried in the order the
     * filter chain returned the methods.
     */
    final List<IHandler> listeners;

    /**
     * Scans this object itself, so a subclass declares its handler methods on itself and they are
     * bound to this instance.
     */
    public EventObserver() {
        this.listeners = init(this);
    }

    /**
     * Scans the given delegator instead, and every handler method is bound to the delegator rather
     * than to this observer.
     */
    public EventObserver(Object delegator) {
        this.listeners = init(delegator);
    }

    private static List<IHandler> init(Object delegator) {

        return IClass.typefor(delegator)
                .methods()
                .require(EventHandler.class)
                .require(IAttribute.VOID)
                .matches(IClass.typeinfo(Event.class).collect())
                .list(m -> listener(delegator, m));
    }

    private static IHandler listener(Object delegator, IMethod m) {
        EventHandler info = m.annotations().first(EventHandler.class).get();
        // The handler's event type is the type of the method's first argument.
        IClass<?> type = m.arguments().first().get().type();

        String router = info.router();

        // For example, router "$awt:wait" gives a UIHandler with sync true, "$awt" gives one with
        // sync false, and any other non-empty string, such as "io", is used as a dispatcher name.
        switch (router) {
            case "": return new ThisHandler(type, m.bind(delegator));
            case "$awt": return new UIHandler(type, false, m.bind(delegator));
            case "$awt:wait": return new UIHandler(type, true, m.bind(delegator));
            case "$timer": return new TimerHandler(type, m.bind(delegator));
            default: return new NHandler(router, type, m.bind(delegator));
        }
    }

    @Override
    public void handleEvent(Event event) {
        // An event whose class fits several handlers' types reaches each of them in list order,
        // and an event with no match is ignored.
        for (IHandler handler : listeners) {
            if (handler.matches(event)) {
                handler.call(event);
            }
        }
    }

    private static abstract class IHandler {

        private final IClass<?> type;

        public IHandler(IClass<?> type) {
            this.type = type;
        }

        public boolean matches(Event event) {
            return type.isInstance(event);
        }

        abstract public void call(Event event);
    }

    private final static class ThisHandler extends IHandler {

        private final AnyFunction<?> handle;

        public ThisHandler(IClass<?> type, AnyFunction<?> handle) {
            super(type);
            this.handle = handle;
        }

        @Override
        public void call(Event event) {
            handle.call(event);
        }
    }
    
    private final static class TimerHandler extends IHandler {

        private final AnyFunction<?> handle;

        public TimerHandler(IClass<?> type, AnyFunction<?> handle) {
            super(type);
            this.handle = handle;
        }

        @Override
        public void call(Event event) {
            TimerInvoker.later(0, () -> handle.call(event));
        }
    }

    private final static class UIHandler extends IHandler {

        private final boolean sync;
        private final AnyFunction<?> handle;

        public UIHandler(IClass<?> type, boolean sync, AnyFunction<?> handle) {
            super(type);
            this.handle = handle;
            this.sync = sync;
        }

        @Override
        public void call(Event event) {
            AWTInvoker.run(sync, () -> handle.call(event));
        }
    }

    private final static class NHandler extends IHandler {

        private final EventDispatcher dispatcher;

        public NHandler(String name, IClass<?> type, AnyFunction<?> handle) {
            super(type);
            // The dispatcher is looked up and subscribed to once, when the handler is built, so
            // the subscription exists as soon as the observer does.
            this.dispatcher = EventDispatcher.find(name);
            this.dispatcher.addEventListener(DEvent.class, new DEventListener(this, handle));
        }

        @Override
        public void call(Event event) {
            // The wrapper carries this handler as its tag, so that only its own DEventListener
            // reacts when several handlers share one dispatcher.
            dispatcher.signalEvent(new DEvent(this, event));
        }
    }

    private final static class DEventListener implements EventListener<DEvent> {

        private final Object tag;
        private final AnyFunction<?> handle;

        public DEventListener(Object tag, AnyFunction<?> handle) {
            this.tag = tag;
            this.handle = handle;
        }

        @Override
        public void handleEvent(DEvent event) {
            // Identity comparison: a DEvent from another NHandler on the same dispatcher is
            // dropped, and the method receives the original event, not the wrapper.
            if (event.tag == tag) {
                handle.call(event.src);
            }
        }

    }

    private final static class DEvent implements Event {

        public final Object tag;
        public final Event src;

        public DEvent(Object tag, Event event) {
            this.tag = tag;
            this.src = event;
        }
    }
}
