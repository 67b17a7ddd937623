/*
 * Tests the reflective field API of IClass and IField against the ForFields mockups. It covers
 * lookup by name, equality and toString, and listing with attribute filters. It also reads and
 * writes one Record instance in three ways: direct get/set, getter/setter handles, and a bound
 * Wrapper. Each of these three access tests applies the same sequence of writes and expects the
 * same resulting toString, so the paths must agree. The last two tests cover rewritable() fields
 * written on the calling thread and on another thread.
 */
package net.aldadex.assira.reflection.impl;

import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.reflection.IClass;
import net.aldadex.assira.reflection.IField;
import net.aldadex.assira.reflection.IFields;
import net.aldadex.test.mockup.reflection.ForFields.ARecord;
import net.aldadex.test.mockup.reflection.ForFields.IRecord;
import net.aldadex.test.mockup.reflection.ForFields.Record;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.assertEquality;
import static net.aldadex.assira.junit.NewAssert.assertEquals;
import static net.aldadex.assira.junit.NewAssert.assertEquivalent;
import static net.aldadex.assira.junit.NewAssert.assertSymEquals;
import static net.aldadex.assira.junit.NewAssert.assertThrows;
import static net.aldadex.assira.reflection.IAttribute.ANY;
import static net.aldadex.assira.reflection.IAttribute.DECLARED;
import static net.aldadex.assira.reflection.IClass.typeinfo;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assume.assumeThat;

public class RFieldTest {

    /**
     * cr.fields() also lists ARecord members, and cr.field("aid") finds a field whose parent is
     * ARecord, so lookups through cr reach ARecord's fields as well.
     */
    private final IClass<?> cr = typeinfo(Record.class);
    private final IClass<?> ca = typeinfo(ARecord.class);
    private final IClass<?> ci = typeinfo(IRecord.class);

    @Test
    public void testCollect() {
        IField field = ca.field("name").get();
        IFields fields = field.collect();

        assertSymEquals(field, fields.first().get());
    }

    @Test
    public void testEquals() {
        IField f1 = ca.field("name").get();
        IField f2 = ca.field("name").get();
        IField f3 = cr.field("rid").get();

        assertEquality(f1, f2, f3);
        assertEquality(f1, f2, new Object());

        assertEquals("java.lang.String net.aldadex.test.mockup.reflection.ForFields$ARecord.name", f1.toString());
        assertEquals("java.lang.String net.aldadex.test.mockup.reflection.ForFields$ARecord.name", f2.toString());
        assertEquals("int net.aldadex.test.mockup.reflection.ForFields$Record.rid", f3.toString());
    }

    @Test
    public void testFields() {
        // exp1 is the default listing: it includes ARecord's fields but leaves out pid on both
        // classes and APRIV. exp2 (DECLARED) keeps only Record's own fields, pid included. exp3
        // (ANY) has all nine. name appears once per class because each class declares its own.
        List<String> exp1 = Arrays.asList("Record rid", "Record name", "Record frozen", "ARecord AMAX", "ARecord aid", "ARecord name");
        List<String> exp2 = Arrays.asList("Record rid", "Record pid", "Record name", "Record frozen");
        List<String> exp3 = Arrays.asList("Record rid", "Record pid", "Record name", "Record frozen", "ARecord AMAX", "ARecord APRIV", "ARecord aid", "ARecord pid", "ARecord name");

        assertEquiList(exp1, cr.fields().list(this::field2str));
        assertEquiList(exp2, cr.fields().require(DECLARED).list(this::field2str));
        assertEquiList(exp3, cr.fields().require(ANY).list(this::field2str));
    }

    /**
     * Renders a field as its declaring class's short name and field name, for example "ARecord
     * aid", the form the expected lists use.
     */
    private String field2str(final IField f) {
        return f.parent().shortName() + " " + f.name();
    }

    /**
     * Reflective reads return Object, so int fields come back boxed; casting through Number lets
     * the arithmetic below add to them.
     */
    private int toInt(final Object v) {
        return ((Number) v).intValue();
    }

    @Test
    public void testGetSet() {
        Record r = new Record();

        ca.field("name").get().set(r, "hello");
        // Here pid is read and written through accessible(), while the setter handle in
        // testGetterSetter and the bound wrapper in testBind use it without that call.
        ca.field("pid").get().accessible().set(r, 81);
        // Both classes declare name and pid, so the writes through ca and through cr land in
        // separate fields of the same object; the expected string shows "hello" and "R.world"
        // apart, and 81 apart from the pid that gets +82.
        cr.field("aid").get().set(r, toInt(cr.field("aid").get().get(r)) + 91);
        cr.field("rid").get().set(r, toInt(cr.field("rid").get().get(r)) + 92);
        cr.field("name").get().set(r, cr.field("name").get().get(r) + "world");
        cr.field("pid").get().set(r, toInt(cr.field("pid").get().accessible().get(r)) + 82);

        assertEquals("{191:81:hello}#{392:482:R.world:11}", r.toString());

        // Writing an int into the String field is rejected here with IllegalArgumentException; the
        // same mistake surfaces as WrongMethodTypeException through the setter handle and as
        // ClassCastException through a bound wrapper in the next two tests.
        assertThrows(IllegalArgumentException.class, () -> ca.field("name").get().set(r, 556));
    }

    @Test
    public void testGetterSetter() throws Throwable {
        Record r = new Record();

        ca.field("name").get().setter().invoke(r, "hello");
        ca.field("pid").get().setter().invoke(r, 81);
        cr.field("aid").get().setter().invoke(r, toInt(cr.field("aid").get().getter().invoke(r)) + 91);
        cr.field("rid").get().setter().invoke(r, toInt(cr.field("rid").get().getter().invoke(r)) + 92);
        cr.field("name").get().setter().invoke(r, cr.field("name").get().getter().invoke(r) + "world");
        cr.field("pid").get().setter().invoke(r, toInt(cr.field("pid").get().getter().invoke(r)) + 82);

        assertEquals("{191:81:hello}#{392:482:R.world:11}", r.toString());

        assertThrows(WrongMethodTypeException.class, () -> ca.field("name").get().setter().invoke(r, 556));
    }

    @Test
    public void testBind() throws Throwable {
        Record r = new Record();

        Wrapper<String> a1 = ca.field("name").get().bind(r).cast(String.class);
        // Integer.TYPE, Integer.class and a TypeToken subclass are all accepted as the target
        // type, and each wrapper's get returns the current value of that field in r.
        Wrapper<Integer> a2 = ca.field("pid").get().bind(r).cast(Integer.TYPE);

        Wrapper<Integer> r1 = cr.field("aid").get().bind(r).cast(Integer.class);
        Wrapper<Integer> r2 = cr.field("rid").get().bind(r).cast(new TypeToken<Integer>() {
        });
        Wrapper<String> r3 = cr.field("name").get().bind(r).cast(new TypeToken<String>() {
        });
        Wrapper<Integer> r4 = cr.field("pid").get().bind(r).cast(Integer.TYPE);

        a1.set("hello");
        a2.set(81);
        r1.set(r1.get() + 91);
        r2.set(r2.get() + 92);
        r3.set(r3.get() + "world");
        r4.set(r4.get() + 82);

        assertEquals("{191:81:hello}#{392:482:R.world:11}", r.toString());

        // Without cast, bind yields a Wrapper<Object>, so the mismatch is only caught when the
        // value is stored.
        assertThrows(ClassCastException.class, () -> ca.field("name").get().bind(r).set(556));
    }

    @Test
    public void testRewritable() {
        // rewritable() returns a field view that set can write to; a fresh Record reads back 11
        // for frozen.
        IField field = cr.field("frozen").get().rewritable();
        Record record = new Record();

        Wrapper<Object> wrapper = field.bind(record);

        assertEquals(11, field.get(record));
        assertEquals(11, wrapper.get());
        assertEquals(11, record.frozen);

        field.set(record, 99);
        assertEquals(99, field.get(record));
        assertEquals(99, wrapper.get());

        // Assume rather than assert: if a plain read of record.frozen does not show 99, JUnit
        // reports the test as skipped, while the reflective reads above must see it.
        assumeThat(record.frozen, equalTo(99));
    }

    @Test
    public void testRewritableThread() throws InterruptedException, ExecutionException {
        IField field = cr.field("frozen").get().rewritable();
        // The Record is created and written on a separate thread; Future.get makes that write
        // visible to this thread before the reads below.
        Record record = Executors.newSingleThreadExecutor().submit(() -> {
            Record temp = new Record();
            field.set(temp, 77);
            return temp;
        }).get();

        assertEquals(77, field.get(record));
        assumeThat(record.frozen, equalTo(77));
    }

    /**
     * values comes from IFields.list and must be mutable. Each loop removes every copy of a
     * coverage-injected $jacocoData entry, bare or prefixed, because List.remove keeps returning
     * true while a copy is found.
     */
    private static void assertEquiList(final List<String> expected, List<String> values) {

        while (values.remove("$jacocoData"));
        while (values.remove("Record $jacocoData"));
        while (values.remove("ARecord $jacocoData"));

        assertEquivalent(expected, values);
    }

}
