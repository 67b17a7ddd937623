/*
 * Checks beans made by ObservableBeanFactory. Setters still store their values, and each call
 * raises one BeanEvent.Change on the given dispatcher holding the source, property name, previous
 * value and current value. A setter that returns the bean keeps doing so, and a class with a final
 * setter is refused with IllegalArgumentException.
 */
package net.aldadex.assira.observable;

import java.util.ArrayList;
import java.util.List;

import net.aldadex.assira.events.EventDispatcher;
import net.aldadex.assira.junit.NewAssert;

import org.junit.Test;

public class ObservableBeanFactoryTest {

    public static class Person {
        private String name;
        private int age;

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public int getAge() { return age; }

        public void setAge(int age) { this.age = age; }
    }

    public static class Fluent {
        private String note;

        public String getNote() { return note; }

        public Fluent setNote(String note) { this.note = note; return this; }
    }

    /**
     * A final setter cannot be overridden, so there is no way to intercept it.
     */
    public static class Locked {
        public String getNote() { return null; }

        public final void setNote(String note) { }
    }

    @Test
    public void testNewObservable() {
        List<BeanEvent.Change> events = new ArrayList<>();
        EventDispatcher router = new EventDispatcher();
        router.addEventListener(BeanEvent.Change.class, events::add);

        Person person = ObservableBeanFactory.getSystem().newObservable(Person.class, router);
        person.setName("x");

        NewAssert.assertEquals("x", person.getName());
        NewAssert.assertEquals(1, events.size());
        NewAssert.assertSame(person, events.get(0).source());
        NewAssert.assertEquals("name", events.get(0).property());
        // The previous value is null because name had never been set.
        NewAssert.assertEquals(null, events.get(0).previous());
        NewAssert.assertEquals("x", events.get(0).current());

        person.setAge(3);

        NewAssert.assertEquals(3, person.getAge());
        // The int age arrives boxed as the current value of the second event.
        NewAssert.assertEquals(3, events.get(1).current());
    }

    @Test
    public void testChainedSetter() {
        Fluent fluent = ObservableBeanFactory.getSystem().newObservable(Fluent.class, new EventDispatcher());

        // The chained setter returns the observable object itself.
        NewAssert.assertSame(fluent, fluent.setNote("x"));
        NewAssert.assertEquals("x", fluent.getNote());

        // The exception message must name the class and the final setter exactly.
        NewAssert.assertThrows(IllegalArgumentException.class,
                Locked.class.getName() + " is not observable because setter is final: setNote",
                () -> ObservableBeanFactory.getSystem().newObservable(Locked.class, new EventDispatcher()));
    }
}
