/*
 * Tests that AdapterFactory.getSystem().cast wraps a concrete object, such as a Screen0 or a
 * MutableRecord, in an adapter for an interface it does not implement. Each test casts a source,
 * calls interface methods on the adapter and asserts results that come from the source's state.
 * Several tests check that changes made through the adapter and through the source are visible to
 * each other, that separate adapters keep separate state, that a serialized copy is independent,
 * and that calls reach the source in order.
 */
package net.aldadex.assira.reflection;

import java.io.IOException;
import java.util.Arrays;

import net.aldadex.assira.collection.maps.OpenMap;
import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.test.adapter.example.InnerDefs;
import net.aldadex.test.adapter.example.LongInterface;
import net.aldadex.test.adapter.example.LongMock;
import net.aldadex.test.adapter.model0.Image0;
import net.aldadex.test.adapter.model0.Screen0;
import net.aldadex.test.adapter.model1.Screen1;
import net.aldadex.test.adapter.model1.Screen1P;
import net.aldadex.test.adapter.model2.Image2;
import net.aldadex.test.adapter.model2.Image2class;
import net.aldadex.test.adapter.model2.Image2error;
import net.aldadex.test.adapter.model2.Screen2;
import net.aldadex.test.adapter.model3.Image3;
import net.aldadex.test.adapter.model3.Screen3;

import org.junit.Assert;
import org.junit.Test;

/**
 * JUnit 4 tests; each method builds its own sources and adapters, so no state is shared between
 * tests.
 */
public class AdapterFactoryTest {

    @Test
    public void serialization() throws IOException {

        Screen0 m0 = new Screen0(640, 480);
        Screen1 m1 = AdapterFactory.getSystem().cast(Screen1.class, m0);
        Assert.assertEquals("640x480 false", m1.width() + "x" + m1.height() + " " + m1.isWide());
        m1.put("first", 4, 5);
        m1.put(new Image0("second", 7, 8));

        // The copy must keep the images already put, yet later puts go to only one side: "old"
        // stays in m1 and "new" in m2 at the same position 3,2.
        Screen1 m2 = SerializationUtils.copy(m1);
        Assert.assertEquals("first", m2.findId(4, 5));
        Assert.assertEquals("second", m2.findId(7, 8));

        m1.put(new Image0("old", 3, 2));
        m2.put(new Image0("new", 3, 2));

        Assert.assertEquals("old", m1.findId(3, 2));
        Assert.assertEquals("new", m2.findId(3, 2));
    }

    @Test
    public void castM1P() {

        Screen0 m0 = new Screen0(640, 480);
        Screen1P m1 = AdapterFactory.getSystem().cast(Screen1P.class, m0);

        Screen1P m2 = AdapterFactory.getSystem().cast(Screen1P.class, m0);
        Screen1P m3 = AdapterFactory.getSystem().cast(Screen1P.class, m0);

        Assert.assertEquals("640x480 false", m1.width() + "x" + m1.height() + " " + m1.isWide());
        Assert.assertEquals(new Image0("first", 4, 5), m1.put("first", 4, 5));
        Assert.assertEquals(new Image0("second", 7, 8), m1.put(new Image0("second", 7, 8)));

        m1.add("far", 420, 150);
        m1.add(new Image0("last", 2, 3));

        Assert.assertEquals("first", m1.findId(4, 5));
        Assert.assertEquals("far", m1.findId(420, 150));

    }

    @Test
    public void castM1() {

        Screen0 m0 = new Screen0(640, 480);
        Screen1 m1 = AdapterFactory.getSystem().cast(Screen1.class, m0);

        Assert.assertEquals("640x480 false", m1.width() + "x" + m1.height() + " " + m1.isWide());
        // put returns the stored image, which must equal an Image0 with the same id and
        // coordinates.
        Assert.assertEquals(new Image0("first", 4, 5), m1.put("first", 4, 5));
        Assert.assertEquals(new Image0("second", 7, 8), m1.put(new Image0("second", 7, 8)));

        m1.add("far", 420, 150);
        m1.add("last", 2, 3);

        Assert.assertEquals("first", m1.findId(4, 5));
        Assert.assertEquals("far", m1.findId(420, 150));

        Assert.assertEquals(new Image0("second", 7, 8), m1.findImage(7, 8));
        Assert.assertEquals(new Image0("last", 2, 3), m1.findImage(2, 3));

        Assert.assertTrue(m1.contains(m1.findImage(2, 3)));

        // resize scales both sides and returns the underlying Screen0: 640 * 1.5 = 960 and 480 *
        // 1.5 = 720.
        Assert.assertEquals("Screen0{960x720}", m1.resize(1.5).toString());
    }

    @Test
    public void castM2() {

        Screen0 m0 = new Screen0(640, 480);
        Screen2 m2 = AdapterFactory.getSystem().cast(Screen2.class, m0);

        Assert.assertEquals("640x480 false", m2.width() + "x" + m2.height() + " " + m2.isWide());
        Assert.assertEquals(new Image0("first", 4, 5), m2.put("first", 4, 5));
        Assert.assertEquals(new Image0("second", 7, 8), m2.put(new Image2class("second", 7, 8)));

        // An Image2error argument cannot be converted to the source's image type, so put must
        // throw ClassCastException before Assert.fail is reached.
        try {
            Assert.assertEquals(new Image0("second", 7, 8), m2.put(new Image2error()));
            Assert.fail("ClassCastException expected");
        } catch (ClassCastException ex) {
            Assert.assertTrue(true);
        }

        m2.add("far", 420, 150);
        m2.add(new Image2("last", 2, 3));

        Assert.assertEquals("first", m2.findId(4, 5));
        Assert.assertEquals("far", m2.findId(420, 150));
    }

    @Test
    public void castM3() {

        // Two adapters over separate Screen0 sources, so images put into one must not be found by
        // contains on the other.
        Screen3 m2 = AdapterFactory.getSystem().cast(Screen3.class, new Screen0(32, 32));
        Screen3 m1 = AdapterFactory.getSystem().cast(Screen3.class, new Screen0(640, 480));

        Assert.assertEquals("640x480 false", m1.width() + "x" + m1.height() + " " + m1.isWide());

        Image3 a = m1.put("first", 4, 5);
        Image3 b = m2.put("buffd", 7, 9);
        Image3 c = m2.put("foreign", 21, 22);

        Assert.assertTrue(a instanceof Image3);

        // The adapted getX returns a long, so the expected value is 4L rather than 4.
        Assert.assertEquals(4L, a.getX());

        m1.add("far", 420, 150);
        // c was created through m2, yet m1 accepts it, and findImage(21, 22) on m1 later reports
        // it as "foreign".
        m1.add(c);

        Assert.assertEquals("first", m1.findId(4, 5));
        Assert.assertEquals("far", m1.findId(420, 150));

        Assert.assertTrue(m1.contains(a));
        Assert.assertFalse(m1.contains(b));

        Assert.assertFalse(m2.contains(a));
        Assert.assertTrue(m2.contains(b));

        Assert.assertEquals("Adapter{4:5:first => Image3}", m1.findImage(4, 5).toString());
        Assert.assertEquals("Adapter{21:22:foreign => Image3}", m1.findImage(21, 22).toString());
    }

    @Test
    public void castExample() {

        InnerDefs.MutableRecord source = new InnerDefs.MutableRecord(7, 3);

        InnerDefs.IRecord3 target3 = AdapterFactory.getSystem().cast(InnerDefs.IRecord3.class, source);

        Assert.assertEquals(7L, target3.getX());
        Assert.assertEquals(3L, target3.getY());
        // area is x * y of the source: 7 * 3 = 21.
        Assert.assertEquals(21L, target3.area());
        // resize(2) changes the source itself, so x becomes 14 and y becomes 6.
        Assert.assertEquals(14L, target3.resize(2).getX());
        Assert.assertEquals("false:true", target3.stats().isThin() + ":" + target3.stats().isWide());
        Assert.assertEquals("375", target3.args1(new int[] { 3 }, new Float[] { 7F }, 5));
        Assert.assertEquals("15", target3.complex(Arrays.asList("1", "2"), new OpenMap<String, Number>() {
            {
                put("a", 14);
            }
        }));

        // The source now holds 14:6, so resize(4) gives 56:24, and the adapter's area reads 56 *
        // 24 = 1344.
        Assert.assertEquals(56L, source.resize(4).getX());
        Assert.assertEquals(1344L, target3.area());

        InnerDefs.IRecord1 target1 = AdapterFactory.getSystem().cast(InnerDefs.IRecord1.class, source);

        Assert.assertEquals(56L, target1.getX());
        Assert.assertEquals(24L, target1.getY());
        Assert.assertEquals(1344L, target1.area());

        InnerDefs.IRecord2 target2 = AdapterFactory.getSystem().cast(InnerDefs.IRecord2.class, source);

        Assert.assertEquals(56L, target2.getX());
        Assert.assertEquals(24L, target2.getY());
        Assert.assertEquals(1344L, target2.area());

        // resize(3) changes the shared source again, 56 * 3 = 168 and 24 * 3 = 72, and the
        // adapter's toString wraps the source's toString.
        Assert.assertEquals("Internal{168:72}", target2.resize(3).toString());
        Assert.assertEquals("Adapter{Internal{168:72} => IRecord2}", target2.toString());

    }

    @Test
    public void testUnsafe() {

        LongMock longMock = new LongMock();

        // Uses the cast overload that takes an IClass type descriptor instead of a Class.
        LongInterface longAdp = AdapterFactory.getSystem().cast(IClass.typeinfo(LongInterface.class), longMock);

        longAdp.putNumbers("name", 1200L, "-", -5L);
        longAdp.putNumbers(70L);
        Assert.assertEquals(33L, longAdp.parseMe("33"));
        // The mock records each call in order, and the one-argument putNumbers must be logged as
        // "auto:70:-:70".
        Assert.assertEquals(
                Arrays.asList("putNumbers name:1200:-:-5", "putNumbers auto:70:-:70", "parseMe 33"),
                longMock.calls);
    }

}
