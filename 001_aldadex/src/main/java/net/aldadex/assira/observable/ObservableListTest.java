/*
 * Checks that each add to an ObservableList raises a ListEvent.Add that the listener sees after
 * the element is in the list.
 */
package net.aldadex.assira.observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.aldadex.assira.events.EventDispatcher;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquals;

public class ObservableListTest {

    @Test
    public void testAdd() {
        List<Object> added = new ArrayList<>();
        ObservableList<String> list = new ObservableList<>(new EventDispatcher(), new ArrayList<>());
        // The listener reads the last element, so each event must fire after its add is done.
        list.addEventListener(ListEvent.Add.class, event -> added.add(event.list().get(event.list().size() - 1)));

        list.add("x");
        list.add("y");

        assertEquals(Arrays.<Object>asList("x", "y"), added);
    }
}
