/*
 * Unit tests for the reflective bean-property layer, run against the ForBeanModel mock bean. Each
 * test builds a BeanModel from a fresh bean, looks properties up by name and checks their reads,
 * writes, readability flags, reported types and errors against the bean's public $-prefixed
 * fields. Scalar properties are driven through get/set, bind and replace. Array- and list-backed
 * properties are driven through $get and $bind, which hand out List views. The tests show when
 * such a view sees later changes to the bean field and when it is a detached copy.
 */
package net.aldadex.assira.reflection.impl.bean;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.aldadex.assira.collection.maps.MapUtils;
import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.BeanModel;
import net.aldadex.assira.reflection.BeanProperty;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IReflectiveException;
import net.aldadex.test.mockup.reflection.ForBeanModel;
import net.aldadex.test.mockup.reflection.ForIClass;

import org.junit.Test;

public class ABeanPropertyTest {

    /**
     * Expected property name mapped to the simple class name of the BeanProperty implementation
     * the model picks for it, paired by index across the two arrays; both arrays hold 20 entries
     * and must stay aligned. Every array-backed name maps to RPArray. List-backed names split:
     * list, listOW and listOR map to RPField, the others to RPIndexed.
     */
    private static final Map<String, String> PROPERTIES = new OpenMap<>(
            new String[] {
                    "width",
                    "optional",
                    "height",
                    "area",
                    "show",
                    "state",
                    "array",
                    "arrayFlags",
                    "arrayOW",
                    "arrayOR",
                    "arrayIR",
                    "arrayIA",
                    "list",
                    "listFlags",
                    "listOW",
                    "listOR",
                    "listIR",
                    "listIW",
                    "listIWs",
                    "listIA",
            },
            new String[] {
                    "RPField",
                    "RPField",
                    "RPField",
                    "RPField",
                    "RPField",
                    "RPField",
                    "RPArray",
                    "RPArray",
                    "RPArray",
                    "RPArray",
                    "RPArray",
                    "RPArray",
                    "RPField",
                    "RPIndexed",
                    "RPField",
                    "RPField",
                    "RPIndexed",
                    "RPIndexed",
                    "RPIndexed",
                    "RPIndexed",
            }
    );

    @Test
    public void testProperties() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);
        // Each property object is reduced to its implementation's simple class name. The whole map
        // is then compared, so an added, removed or reclassified property fails this test.
        Map<String, String> properties = MapUtils.valueAdapter(model.properties(), p -> p.getClass().getSimpleName());
        NewAssert.assertEquals(PROPERTIES, properties);
    }

    @Test
    public void testValues() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);
        // The map is live: the fields are assigned after it is built and their new values are
        // still seen, so values are read from the bean on each get, not captured here.
        Map<String, Object> map = model.properties(bean);
        NewAssert.assertEquals(PROPERTIES.keySet(), map.keySet());
        bean.$height = 5;
        bean.$width = 8;
        NewAssert.assertEquals(8, map.get("width"));
        // area is derived from the two fields: width 8 times height 5 gives 40.
        NewAssert.assertEquals(40, map.get("area"));
        // height is write-only, so reading it through the map raises an exception that is checked
        // against both UnsupportedOperationException and IReflectiveException.
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> map.get("height"));
        // A put writes through to the bean, so area becomes 8 times 9, which is 72.
        map.put("height", 9);
        NewAssert.assertEquals(72, map.get("area"));
    }

    @Test
    public void testRPField() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);

        // property returns a holder whose get yields the property. Here width is a plain readable
        // and writable field, so a set is seen both by the property and by the raw field.
        BeanProperty<ForBeanModel, Object> p1 = model.property("width").get();
        p1.set(bean, 17);
        NewAssert.assertEquals(17, p1.get(bean));
        NewAssert.assertEquals(17, bean.$width);
        NewAssert.assertTrue(p1.isReadable());
        NewAssert.assertTrue(p1.isWritable());

        // optional holds an Integer that starts null and accepts null again, as the check on the
        // raw field confirms.
        BeanProperty<ForBeanModel, Object> p2 = model.property("optional").get();
        NewAssert.assertNull(p2.get(bean));
        p2.set(bean, 19);
        NewAssert.assertEquals(19, p2.get(bean));
        NewAssert.assertEquals(19, bean.$optional.intValue());
        p2.set(bean, null);
        NewAssert.assertNull(p2.get(bean));
        NewAssert.assertNull(bean.$optional);
        NewAssert.assertTrue(p2.isReadable());
        NewAssert.assertTrue(p2.isWritable());

        BeanProperty<ForBeanModel, Object> p3 = model.property("height").get();
        // bind fixes the bean so the wrapper needs no target argument. Writes reach the field, but
        // reads fail because height is write-only.
        Wrapper<Object> w3 = p3.bind(bean);
        w3.set(4);
        NewAssert.assertEquals(4, bean.$height);
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> w3.get());
        NewAssert.assertFalse(p3.isReadable());
        NewAssert.assertTrue(p3.isWritable());

        BeanProperty<ForBeanModel, Object> p4 = model.property("area").get();
        // area is read-only and computed from the earlier writes: width 17 times height 4 gives
        // 68. Any set attempt is rejected.
        NewAssert.assertEquals(68, p4.get(bean));
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> p4.set(bean, 6));
        NewAssert.assertTrue(p4.isReadable());
        NewAssert.assertFalse(p4.isWritable());

        BeanProperty<ForBeanModel, Object> p5 = model.property("show").get();
        p5.set(bean, true);
        NewAssert.assertEquals(true, p5.get(bean));
        p5.set(bean, false);
        NewAssert.assertEquals(false, p5.get(bean));
        // show is a primitive boolean (see testType), so null cannot be stored and the write fails
        // with IReflectiveException.
        NewAssert.assertThrows(IReflectiveException.class, () -> p5.set(bean, null));

        BeanProperty<ForBeanModel, Object> p6 = model.property("state").get();
        p6.set(bean, true);
        NewAssert.assertEquals(true, p6.get(bean));
        p6.set(bean, false);
        NewAssert.assertEquals(false, p6.get(bean));
        // state is a Boolean wrapper, unlike show, so null is a legal third value.
        p6.set(bean, null);
        NewAssert.assertNull(p6.get(bean));

        // Looking up an unknown name yields an empty holder, and get on it throws
        // NoSuchElementException.
        NewAssert.assertThrows(NoSuchElementException.class, () -> model.property("something").get());
    }

    @Test
    public void testArray() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);

        BeanProperty<ForBeanModel, String> p2 = model.property("array").get();
        // $bind exposes the String[] field as a wrapper over List<String>. A list assigned through
        // it is copied into a new array in the field.
        Wrapper<List<String>> w2 = p2.$bind(bean);
        NewAssert.assertNull(w2.get());
        w2.set(Arrays.asList("1", "2", "3"));
        NewAssert.assertArrayEquals(new String[] {"1", "2", "3"}, bean.$array);
        NewAssert.assertEquals(Arrays.asList("1", "2", "3"), w2.get());

        // The list returned by get is detached from the field. Writing index 2 of v2 does not
        // touch the array, and writing the array's slot 0 does not reach v2. The two assertions
        // below show each side keeping only its own change.
        List<String> v2 = w2.get();
        NewAssert.assertEquals("2", v2.get(1));
        v2.set(2, "q");
        bean.$array[0] = "w";
        NewAssert.assertEquals(Arrays.asList("1", "2", "q"), v2);
        NewAssert.assertEquals(Arrays.asList("w", "2", "3"), w2.get());

        // Writing the detached list back copies its contents into the field, so only now does the
        // array hold "q".
        w2.set(v2);
        NewAssert.assertEquals(Arrays.asList("1", "2", "q"), w2.get());
        NewAssert.assertArrayEquals(new String[] {"1", "2", "q"}, bean.$array);

        // Null passes through both ways: setting null stores a null array, and a null array reads
        // back as null.
        w2.set(null);
        NewAssert.assertNull(bean.$array);
        NewAssert.assertNull(w2.get());
    }

    @Test
    public void testArrayFlags() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);
        BeanProperty<ForBeanModel, Boolean> p1 = model.property("arrayFlags").get();

        // Although the field is a boolean[], the property reports the boxed element view
        // List<Boolean>. The anonymous TypeToken subclass keeps that generic argument at run time.
        NewAssert.assertEquals(new TypeToken<List<Boolean>>() {}, p1.type());
        NewAssert.assertNull(p1.get(bean));

        p1.set(bean, Arrays.asList(true, true, false, true));
        NewAssert.assertArrayEquals(new boolean[] {true, true, false, true}, bean.$arrayFlags);

        // Unlike the String array in testArray, the list from $get writes through. Its set reaches
        // the boolean[], and a direct write to the array is visible in the list.
        List<Object> p1list = p1.$get(bean);

        NewAssert.assertEquals(Arrays.asList(true, true, false, true), p1list);

        p1list.set(1, false);
        bean.$arrayFlags[0] = false;
        NewAssert.assertEquals(4, p1list.size());
        NewAssert.assertEquals(false, p1list.get(0));
        NewAssert.assertEquals(false, bean.$arrayFlags[1]);

        // After the field is replaced with a shorter array, p1list still reports its earlier size
        // of 4. Its elements, however, are read from the new array, so index 2 is out of bounds
        // even though size says otherwise.
        bean.$arrayFlags = new boolean[] {true, true};

        NewAssert.assertEquals(4, p1list.size());
        NewAssert.assertEquals(true, p1list.get(0));
        NewAssert.assertEquals(true, p1list.get(1));
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> p1list.get(2));

    }

    @Test
    public void testArrayRW() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);
        // arrayOW is write-only. Reads fail both before and after a successful write, while the
        // write itself still fills the field.
        BeanProperty<ForBeanModel, String> p3 = model.property("arrayOW").get();

        NewAssert.assertTrue(p3.isWritable());
        NewAssert.assertFalse(p3.isReadable());
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> p3.get(bean));

        p3.set(bean, Arrays.asList("a", "b", "c"));
        NewAssert.assertArrayEquals(new String[] {"a", "b", "c"}, bean.$arrayOW);
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> p3.get(bean));

        // arrayOR is read-only. Every set is refused, including null, and reads return null until
        // the field is assigned, then the array's contents as a list.
        BeanProperty<ForBeanModel, String> p4 = model.property("arrayOR").get();

        NewAssert.assertFalse(p4.isWritable());
        NewAssert.assertTrue(p4.isReadable());
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> p4.set(bean, Arrays.asList("41", "42")));
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> p4.set(bean, null));
        NewAssert.assertNull(p4.get(bean));

        bean.$arrayOR = new String[] {"441", "442"};

        NewAssert.assertEquals(Arrays.asList("441", "442"), p4.get(bean));
    }

    @Test
    public void testArrayIndex() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);

        BeanProperty<ForBeanModel, String> p5 = model.<String> property("arrayIR").get();

        // The read-only indexed String array also reports List<String> as its type.
        NewAssert.assertEquals(new TypeToken<List<String>>() {}, p5.type());

        Wrapper<List<String>> w5 = p5.$bind(bean);
        NewAssert.assertNull(w5.get());
        // Writes through the bound wrapper are refused because arrayIR has no write access.
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> w5.set(Arrays.asList("q51", "q52", "q53")));

        bean.$arrayIR = new String[] {"51", "52", "53"};

        // This list tracks the field, so the in-place change to element 1 below is visible through
        // it.
        List<String> list = w5.get();

        NewAssert.assertEquals(Arrays.asList("51", "52", "53"), list);

        bean.$arrayIR[1] = "52q";

        NewAssert.assertEquals(Arrays.asList("51", "52q", "53"), list);

        // After the field is swapped for a 4-element array, the old list still shows three
        // elements, now taken from the new array. A fresh get returns all four.
        bean.$arrayIR = new String[] {"51!", "52!", "53!", "54"};

        NewAssert.assertEquals(Arrays.asList("51!", "52!", "53!"), list);
        NewAssert.assertEquals(Arrays.asList("51!", "52!", "53!", "54"), w5.get());

        // arrayIA is readable and writable. The list obtained after the write sees a direct change
        // to the array (61, 162, 63), and a set on the list is reflected in the list as well.
        BeanProperty<ForBeanModel, Long> p6 = model.<Long> property("arrayIA").get();
        NewAssert.assertEquals(new TypeToken<List<Long>>() {}, p6.type());
        Wrapper<List<Long>> w6 = p6.$bind(bean);
        w6.set(Arrays.asList(61L, 62L, 63L));

        NewAssert.assertEquals(Arrays.asList(61L, 62L, 63L), w6.get());

        List<Long> v6 = w6.get();

        bean.$arrayIA[1] = 162L;
        NewAssert.assertEquals(Arrays.asList(61L, 162L, 63L), v6);

        v6.set(2, 163L);
        NewAssert.assertEquals(Arrays.asList(61L, 162L, 163L), v6);
    }

    @Test
    public void testList() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);

        BeanProperty<ForBeanModel, String> p2 = model.property("list").get();
        // list is handled as a plain field (RPField), so the wrapper gets and sets the bean's List
        // object itself.
        Wrapper<List<String>> w2 = p2.$bind(bean);
        NewAssert.assertNull(w2.get());

        w2.set(Arrays.asList("1", "2", "3"));

        NewAssert.assertEquals(Arrays.asList("1", "2", "3"), bean.$list);
        NewAssert.assertEquals(Arrays.asList("1", "2", "3"), w2.get());

        // Unlike the array case, v2 and the field share one list. The change through v2 and the
        // direct change to the field both appear in v2 and in a new get.
        List<String> v2 = w2.get();
        NewAssert.assertEquals("2", v2.get(1));
        v2.set(2, "q");

        bean.$list.set(0, "w");
        NewAssert.assertEquals(Arrays.asList("w", "2", "q"), v2);
        NewAssert.assertEquals(Arrays.asList("w", "2", "q"), w2.get());

        // Writing the shared list back leaves the same contents in place.
        w2.set(v2);
        NewAssert.assertEquals(Arrays.asList("w", "2", "q"), w2.get());
        NewAssert.assertEquals(Arrays.asList("w", "2", "q"), bean.$list);

        w2.set(null);
        NewAssert.assertNull(bean.$list);
        NewAssert.assertNull(w2.get());

    }

    @Test
    public void testListFlags() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);
        BeanProperty<ForBeanModel, Boolean> p1 = model.property("listFlags").get();

        NewAssert.assertEquals(new TypeToken<List<Boolean>>() {}, p1.type());
        NewAssert.assertNull(p1.get(bean));

        // The boolean list property behaves like arrayFlags. The list from $get writes through to
        // the field, and the field's later changes are seen through it.
        p1.set(bean, Arrays.asList(true, true, false, true));
        NewAssert.assertEquals(Arrays.asList(true, true, false, true), bean.$listFlags);

        List<Object> p1list = p1.$get(bean);

        NewAssert.assertEquals(Arrays.asList(true, true, false, true), p1list);

        p1list.set(1, false);
        bean.$listFlags.set(0, false);
        NewAssert.assertEquals(4, p1list.size());
        NewAssert.assertEquals(false, p1list.get(0));
        NewAssert.assertEquals(false, bean.$listFlags.get(1));

        // Replacing the field with a 2-element list has the same result as with arrayFlags: the
        // old view still reports size 4, reads its elements from the new list and fails at index
        // 2.
        bean.$listFlags = Arrays.asList(true, true);

        NewAssert.assertEquals(4, p1list.size());
        NewAssert.assertEquals(true, p1list.get(0));
        NewAssert.assertEquals(true, p1list.get(1));
        NewAssert.assertThrows(IndexOutOfBoundsException.class, () -> p1list.get(2));

    }

    @Test
    public void testListRW() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);

        // listOW and listOR mirror arrayOW and arrayOR. One property only accepts writes and the
        // other only allows reads, and each refuses the other operation, with null writes refused
        // as well.
        BeanProperty<ForBeanModel, String> p3 = model.property("listOW").get();

        NewAssert.assertTrue(p3.isWritable());
        NewAssert.assertFalse(p3.isReadable());
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> p3.get(bean));

        p3.set(bean, Arrays.asList("a", "b", "c"));
        NewAssert.assertEquals(Arrays.asList("a", "b", "c"), bean.$listOW);
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> p3.get(bean));

        BeanProperty<ForBeanModel, String> p4 = model.property("listOR").get();

        NewAssert.assertFalse(p4.isWritable());
        NewAssert.assertTrue(p4.isReadable());
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> p4.set(bean, Arrays.asList("41", "42")));
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> p4.set(bean, null));
        NewAssert.assertNull(p4.get(bean));
        bean.$listOR = Arrays.asList("441", "442");

        NewAssert.assertEquals(Arrays.asList("441", "442"), p4.get(bean));
    }

    @Test
    public void testListIndex() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);
        // Read-only indexed list. Writes are refused and the returned list follows the field the
        // same way as in testArrayIndex, including showing three elements after the field grows to
        // four.
        BeanProperty<ForBeanModel, String> p5 = model.<String> property("listIR").get();

        NewAssert.assertEquals(new TypeToken<List<String>>() {}, p5.type());

        Wrapper<List<String>> w5 = p5.$bind(bean);
        NewAssert.assertNull(w5.get());
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> w5.set(Arrays.asList("q51", "q52", "q53")));

        bean.$listIR = Arrays.asList("51", "52", "53");

        List<String> list = w5.get();

        NewAssert.assertEquals(Arrays.asList("51", "52", "53"), list);

        bean.$listIR.set(1, "52q");

        NewAssert.assertEquals(Arrays.asList("51", "52q", "53"), list);

        bean.$listIR = Arrays.asList("51!", "52!", "53!", "54");

        NewAssert.assertEquals(Arrays.asList("51!", "52!", "53!"), list);
        NewAssert.assertEquals(Arrays.asList("51!", "52!", "53!", "54"), w5.get());

        // listIA accepts writes. Its list sees a direct change to the field, and a set through it
        // is reflected in the list.
        BeanProperty<ForBeanModel, Long> p6 = model.<Long> property("listIA").get();
        NewAssert.assertEquals(new TypeToken<List<Long>>() {}, p6.type());
        Wrapper<List<Long>> w6 = p6.$bind(bean);
        w6.set(Arrays.asList(61L, 62L, 63L));

        NewAssert.assertEquals(Arrays.asList(61L, 62L, 63L), w6.get());

        List<Long> v6 = w6.get();
        bean.$listIA.set(1, 162L);
        NewAssert.assertEquals(Arrays.asList(61L, 162L, 63L), v6);

        v6.set(2, 163L);
        NewAssert.assertEquals(Arrays.asList(61L, 162L, 163L), v6);
    }

    @Test
    public void testListIW() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);

        // listIW accepts writes but reads always fail, as checked before and after the set.
        BeanProperty<ForBeanModel, String> p3 = model.<String> property("listIW").get();

        NewAssert.assertTrue(p3.isWritable());
        NewAssert.assertFalse(p3.isReadable());
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> p3.get(bean));

        p3.set(bean, Arrays.asList("a", "b", "c"));
        NewAssert.assertEquals(Arrays.asList("a", "b", "c"), bean.$listIW);
        NewAssert.assertThrows(UnsupportedOperationException.class, IReflectiveException.class, () -> p3.get(bean));

        // listIWs is both readable and writable. The list from $get writes through, so the change
        // at index 1 is returned by a later get.
        BeanProperty<ForBeanModel, String> p4 = model.<String> property("listIWs").get();

        NewAssert.assertTrue(p4.isWritable());
        NewAssert.assertTrue(p4.isReadable());

        p4.set(bean, Arrays.asList("1", "2", "3"));
        NewAssert.assertEquals(Arrays.asList("1", "2", "3"), bean.$listIWs);
        NewAssert.assertEquals(Arrays.asList("1", "2", "3"), p4.get(bean));

        List<String> v4 = p4.$get(bean);

        v4.set(1, "a");
        NewAssert.assertEquals(Arrays.asList("1", "a", "3"), p4.get(bean));
    }

    @Test
    public void testReplace() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);

        // replace stores the new value and returns the previous one: null at first, then 17, then
        // 19.
        BeanProperty<ForBeanModel, Object> p1 = model.property("optional").get();

        NewAssert.assertNull(p1.replace(bean, 17));
        NewAssert.assertEquals(17, p1.replace(bean, 19));
        NewAssert.assertEquals(19, p1.replace(bean, 21));

        BeanProperty<ForBeanModel, Object> p2 = model.property("height").get();

        // height cannot be read, so replace returns null each time, yet the write still happens
        // and the field ends at 18.
        NewAssert.assertNull(p2.replace(bean, 17));
        NewAssert.assertNull(p2.replace(bean, 18));
        NewAssert.assertEquals(18, bean.$height);
    }

    @Test
    public void testBindReplace() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);

        // The same replace rules hold through a bound wrapper: it returns the old value where
        // reading is allowed, and null for write-only height.
        Wrapper<Object> w1 = model.property("optional").<Object> get().bind(bean);

        NewAssert.assertNull(w1.replace(17));
        NewAssert.assertEquals(17, w1.replace(19));
        NewAssert.assertEquals(19, w1.replace(21));

        Wrapper<Object> p2 = model.property("height").<Object> get().bind(bean);

        NewAssert.assertNull(p2.replace(17));
        NewAssert.assertNull(p2.replace(18));
        NewAssert.assertEquals(18, bean.$height);
    }

    @Test
    public void testType() {
        ForBeanModel bean = new ForBeanModel();
        BeanModel<ForBeanModel> model = BeanModel.typefor(bean);

        // Expected types: int for height, Integer for optional, List<Boolean> for the boolean
        // array, primitive boolean for show and Boolean for state.
        IClass<?> ic1 = ForIClass.INT;
        IClass<?> ic2 = ForIClass.I_INTEGER;
        IClass<?> ic3 = new TypeToken<List<Boolean>>() {};
        IClass<?> ic4 = IClass.typeinfo(boolean.class);
        IClass<?> ic5 = IClass.typeinfo(Boolean.class);

        NewAssert.assertEquals(ic1, model.property("height").get().type());
        NewAssert.assertEquals(ic2, model.property("optional").get().type());
        NewAssert.assertEquals(ic3, model.property("arrayFlags").get().type());
        NewAssert.assertEquals(ic4, model.property("show").get().type());
        NewAssert.assertEquals(ic5, model.property("state").get().type());

        // Binding to a bean must not change the reported type. Each wrapper reports the same type
        // as its unbound property.
        NewAssert.assertEquals(ic1, model.property("height").get().bind(bean).type());
        NewAssert.assertEquals(ic2, model.property("optional").get().bind(bean).type());
        NewAssert.assertEquals(ic3, model.property("arrayFlags").get().bind(bean).type());
        NewAssert.assertEquals(ic4, model.property("show").get().bind(bean).type());
        NewAssert.assertEquals(ic5, model.property("state").get().bind(bean).type());
    }

}
