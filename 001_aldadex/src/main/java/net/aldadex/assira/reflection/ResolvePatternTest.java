/*
 * Tests path-expression resolution: ResolvePattern compiles dotted or bracketed paths, and
 * ResolveUtils reads, writes, swaps, types or binds the value each path reaches. Roots include
 * ForResolver fixtures, primitive arrays, maps, regex matchers and char sequences. Inside
 * testResolve, one context and one int array are mutated step after step, so later assertions rely
 * on the writes made earlier in the same method. The strategy tests check how FORMAT, SILENT and
 * withDefault change the outcome when a segment cannot be resolved, and testContext checks names
 * supplied by an object's own resolve map.
 */
package net.aldadex.assira.reflection;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.aldadex.assira.generic.SerializationUtils;
import net.aldadex.assira.generic.TypeToken;
import net.aldadex.assira.generic.Wrapper;
import net.aldadex.assira.reflection.util.ResolveUtils;
import net.aldadex.assira.text.ResolveFormat;
import net.aldadex.assira.text.StringUtils;
import net.aldadex.test.mockup.reflection.ForIClass;
import net.aldadex.test.mockup.reflection.ForResolver;

import org.junit.Test;

import static net.aldadex.assira.junit.NewAssert.*;

public class ResolvePatternTest {

    public ResolvePatternTest() {
    }

    @Test
    public void testSerialization() throws IOException {

        ResolvePattern a = ResolvePattern.compile("content.item.height");
        // Serialization must produce a distinct instance that still compares equal, so equality
        // depends on the parsed segments and not on identity.
        ResolvePattern b = (ResolvePattern) SerializationUtils.copy(a);

        assertNotSame(a, b);
        assertEquals(a, b);
    }

    @Test
    public void testCompile() {
        ResolvePattern r1 = ResolvePattern.compile("object.item.5");

        // toString yields the canonical dotted spelling, which is the form the other spellings
        // below must equal.
        assertEquals("object.item.5", r1.toString());
        // Leading and repeated dots collapse, and brackets act like dot separators, so all three
        // spellings compile to the same three segments: object, item, 5.
        assertEquals(r1, ResolvePattern.compile("..object...item.5"));
        assertEquals(r1, ResolvePattern.compile("[object]...item[5]"));
    }

    @Test
    public void testResolveError() {
        // A null root is rejected with IllegalArgumentException, not ResolveException, for each of
        // set, replace, get and type.
        assertThrows(IllegalArgumentException.class, () -> ResolveUtils.set(null, "1", 0));
        assertThrows(IllegalArgumentException.class, () -> ResolveUtils.replace(null, "1", 0));
        assertThrows(IllegalArgumentException.class, () -> ResolveUtils.get(null, "1"));
        assertThrows(IllegalArgumentException.class, () -> ResolveUtils.type(null, "data"));
    }

    @Test
    public void testResolve() {
        // A fresh fixture, which later steps modify in place; the literal expectations below (5,
        // 16, 1000, 512) are its initial values.
        ForResolver.A context = new ForResolver.A();
        int[] numbers = new int[]{1, 2, 3, 4, 5, 6};

        // get field
        assertEquals(5, ResolveUtils.get(context, "x"));

        // get field path
        assertEquals(16, ResolveUtils.get(context, "content.item.height"));

        // get inner field
        assertEquals(1000, ResolveUtils.get(context, "content.item.hello"));

        // get override field
        assertEquals(512, ResolveUtils.get(context, "content.item.product"));

        // set field
        ResolveUtils.set(context, "x", 8);
        ResolveUtils.set(context, "content.item.height", 80);
        ResolveUtils.set(context, "content.item.hello", 800);

        // replace field
        assertEquals(8, ResolveUtils.replace(context, "x", 9));
        // replace returns the value held before the write, so 80 from the set above comes back and
        // 81 is stored.
        assertEquals(80, ResolveUtils.replace(context, "content.item.height", 81));
        assertEquals(800, ResolveUtils.replace(context, "content.item.hello", 801));

        assertEquals(9, context.x);
        assertEquals(81, context.content.item.height);
        // The write to hello is checked through the getter, which shows that set and replace reach
        // the same state that getHello reads.
        assertEquals(801, context.content.item.getHello());

        // set item
        Object newitemE1 = new ForResolver.E(0, 0, 801);
        // A second instance built with the same arguments, so assertSame can tell which object
        // replace hands back.
        Object newitemE2 = new ForResolver.E(0, 0, 801);

        ResolveUtils.set(context, "content.item", newitemE1);
        // replace returns the exact object stored by the previous set, and afterwards the field
        // holds newitemE2 itself.
        assertSame(newitemE1, ResolveUtils.replace(context, "content.item", newitemE2));
        assertSame(newitemE2, context.content.item);

        // get overriden item member
        assertEquals(801, ResolveUtils.get(context, "content.item.hello"));

        // get list item
        assertEquals(7L, ResolveUtils.get(context, "list[1].numbers.seven"));
        // eight is expected to give null while nine throws ResolveException, so a null result and
        // an unresolvable key are reported differently.
        assertNull(ResolveUtils.get(context, "list[1].numbers.eight"));
        assertThrows(ResolveException.class, () -> ResolveUtils.get(context, "list[1].numbers.nine"));
        assertEquals("B", ResolveUtils.get(context, "list[1].name"));
        // Lists and arrays are both indexed with brackets; the fixture's list and array hold
        // different names at index 1.
        assertEquals("b", ResolveUtils.get(context, "array[1].name"));

        // set map value of list item
        ResolveUtils.set(context, "list[1].numbers.seven", 77);

        // The 77 written above is returned, and 78 is then readable straight from the map.
        assertEquals(77, ResolveUtils.replace(context, "list[1].numbers.seven", 78));
        assertEquals(78, context.list.get(1).numbers.get("seven"));

        // set map item
        Map<String, Integer> newmap1 = new HashMap<>();
        Map<String, Integer> newmap2 = new HashMap<>();
        newmap1.put("eight", 8);
        // nine is stored with an explicit null value. Below, it resolves to null, while unknown,
        // which is absent, throws.
        newmap1.put("nine", null);

        ResolveUtils.set(context, "list[1].numbers", newmap1);
        // Replacing a whole map value returns the previous map instance, not a copy.
        assertSame(newmap1, ResolveUtils.replace(context, "list[1].numbers", newmap2));
        assertSame(newmap2, context.list.get(1).numbers);

        // set list item
        Object newitem1 = new ForResolver.C("Q");
        Object newitem2 = new ForResolver.C("V");

        ResolveUtils.set(context, "list[1]", newitem1);
        assertSame(newitem1, ResolveUtils.replace(context, "list[1]", newitem2));
        assertSame(newitem2, context.list.get(1));

        // set list
        List<?> newlist1 = Arrays.asList(new ForResolver.C("P"), new ForResolver.C("R"), new ForResolver.C("T"), new ForResolver.C("U"));
        // newlist2 is one element shorter, but index 1 exists in both lists, so the reads below
        // are unaffected.
        List<?> newlist2 = Arrays.asList(new ForResolver.C("P"), new ForResolver.C("R"), new ForResolver.C("T"));

        ResolveUtils.set(context, "list", newlist1);
        assertSame(newlist1, ResolveUtils.replace(context, "list", newlist2));
        assertSame(newlist2, context.list);
        // The separator after a bracket is optional, and a numeric dot segment (list.1) indexes a
        // list just as [1] does.
        assertEquals("R", ResolveUtils.get(context, "list[1]name"));
        assertEquals("R", ResolveUtils.get(context, ".list[1]name"));
        assertEquals("R", ResolveUtils.get(context, ".list[1].name"));
        assertEquals("R", ResolveUtils.get(context, "list.1.name"));

        // lookup arrays
        assertEquals(3, ResolveUtils.get(numbers, ".2"));
        assertEquals(3, ResolveUtils.get(numbers, "[2]"));
        assertEquals(3, ResolveUtils.get(numbers, "2"));
        assertEquals(3, ResolveUtils.get(numbers, ".[2]"));

        // An index segment must be entirely numeric: both "[q]" and "0q" raise ResolveException
        // instead of being partly parsed.
        assertThrows(ResolveException.class, () -> ResolveUtils.get(numbers, "[q]"));
        assertThrows(ResolveException.class, () -> ResolveUtils.get(numbers, "0q"));

        assertEquals(8, ResolveUtils.get(newmap1, "eight"));
        // A key that is present with a null value resolves to null; an absent key throws.
        assertNull(ResolveUtils.get(newmap1, "nine"));
        assertThrows(ResolveException.class, () -> ResolveUtils.get(newmap1, "unknown"));

        // lookup path
        ResolveUtils.set(context, "x", 71);
        // A leading dot is accepted by set as well as by get.
        ResolveUtils.set(context, ".y", 72);
        ResolveUtils.set(context, "list[0]name", "S1");
        ResolveUtils.set(context, ".list[1]name", "S2");
        ResolveUtils.set(context, ".list[2].name", "S3");

        // Each replace returns what the set just above wrote: x goes 71 to 171, y 72 to 172, and
        // the names S1, S2, S3 gain a q suffix.
        assertEquals(71, ResolveUtils.replace(context, "x", 171));
        assertEquals(72, ResolveUtils.replace(context, ".y", 172));
        assertEquals("S1",ResolveUtils.replace(context, "list[0]name", "S1q"));
        assertEquals("S2",ResolveUtils.replace(context, ".list[1]name", "S2q"));
        assertEquals("S3",ResolveUtils.replace(context, ".list[2].name", "S3q"));

        // get/set/replace
        assertEquals(171, context.x);
        assertEquals(172, context.y);
        assertEquals("S1q", context.list.get(0).name);
        assertEquals("S2q", context.list.get(1).name);
        assertEquals("S3q", context.list.get(2).name);

        // The numeric-dot list form also works for writes: U1 is set, then returned by replace
        // when U2 is stored.
        ResolveUtils.set(context, "list.1.name", "U1");
        assertEquals("U1", ResolveUtils.replace(context, "list.1.name", "U2"));
        assertEquals("U2", context.list.get(1).name);

        // get/set/replace array content
        ResolveUtils.set(numbers, ".1", 501);
        ResolveUtils.set(numbers, "[2]", 502);
        ResolveUtils.set(numbers, "3", 503);

        assertArrayEquals(new int[]{1, 501, 502, 503, 5, 6}, numbers);


        // replace on an array slot returns the old int: 501 comes back and 601 is stored, and
        // likewise for slots 2 and 3.
        assertEquals(501, ResolveUtils.replace(numbers, ".1", 601));
        assertEquals(502, ResolveUtils.replace(numbers, "[2]", 602));
        assertEquals(503, ResolveUtils.replace(numbers, "3", 603));
        assertArrayEquals(new int[]{1, 601, 602, 603, 5, 6}, numbers);

    }

    @Test
    public void testMatcher() {
        // Three capture groups; once find succeeds, a numeric segment selects a group, so "2"
        // resolves to "two".
        Matcher hit = Pattern.compile("([a-z]+) ([a-z]+) ([a-z]+)").matcher("one two last");

        assertTrue(hit.find());

        assertEquals("two", ResolveUtils.get(hit, "2"));

        // immutable
        assertThrows(ResolveException.class, () -> ResolveUtils.set(hit, "2", "text"));
        assertThrows(ResolveException.class, () -> ResolveUtils.set(hit, "2[1]", 'R'));
        assertThrows(ResolveException.class, () -> ResolveUtils.replace(hit, "2", "text"));
        assertThrows(ResolveException.class, () -> ResolveUtils.replace(hit, "2[1]", 'R'));
    }

    @Test
    public void testCharSequence() {
        String a = "aeRto";
        // A CharSequence wrapped around a char array, indexed character by character like the
        // String above.
        CharSequence b = StringUtils.wrap("uAdd".toCharArray());

        // read only
        assertEquals('R', ResolveUtils.get(a, "2"));
        assertEquals('A', ResolveUtils.get(b, "1"));
        // Characters of a String cannot be written: set and replace throw ResolveException.
        assertThrows(ResolveException.class, () -> ResolveUtils.set(a, "2", 'S'));
        assertThrows(ResolveException.class, () -> ResolveUtils.replace(a, "2", 'S'));
    }

    @Test
    public void testArray() {
        ForResolver.A context = new ForResolver.A();
        // get array length
        assertEquals(3, ResolveUtils.get(context, "array.length"));
    }

    @Test
    public void testType() {
        IClass<?> TYPE_C = IClass.typeinfo(ForResolver.C.class);
        IClass<?> TYPE_B = IClass.typeinfo(ForResolver.B.class);
        IClass<?> NUMBER = IClass.typeinfo(Number.class);

        ForResolver.A context = new ForResolver.A();
        int[] numbers = new int[]{1, 2, 3, 4, 5, 6};

        // lookup array type
        assertEquals(ForIClass.INT, ResolveUtils.type(numbers, "1"));

        assertEquals(ForIClass.INT, ResolveUtils.type(context, "x"));
        assertEquals(TYPE_B, ResolveUtils.type(context, "content"));
        assertEquals(TYPE_C, ResolveUtils.type(context, "array[2]"));
        // type keeps generic parameters. The anonymous TypeToken subclasses capture the full
        // parameterized type to compare against.
        assertEquals(new TypeToken<List<ForResolver.C>>(){}, ResolveUtils.type(context, "list"));
        assertEquals(TYPE_C, ResolveUtils.type(context, "list[0]"));
        assertEquals(TYPE_C, ResolveUtils.type(context, "list[1]"));
        assertEquals(new TypeToken<Map<String, Number>>(){}, ResolveUtils.type(context, "list[1].numbers"));
        assertEquals(NUMBER, ResolveUtils.type(context, "list[1].numbers.two"));
        assertEquals(NUMBER, ResolveUtils.type(context, "list[1].numbers.seven"));
        // An unknown map key still gets the map's declared value type Number, while get on such a
        // key throws.
        assertEquals(NUMBER, ResolveUtils.type(context, "list[1].numbers.unknown"));
        // empty and nullmap are typed from declarations alone. Indexing 22 into an empty or null
        // map still gives C, and [88] on a String gives CHAR whatever its length.
        assertEquals(new TypeToken<Map<Integer, ForResolver.C>>(){}, ResolveUtils.type(context, "empty"));
        assertEquals(TYPE_C, ResolveUtils.type(context, "empty[22]"));
        assertEquals(ForIClass.STRING, ResolveUtils.type(context, "empty[22].name"));
        assertEquals(new TypeToken<Map<Integer, ForResolver.C>>(){}, ResolveUtils.type(context, "nullmap"));
        assertEquals(TYPE_C, ResolveUtils.type(context, "nullmap.22"));
        assertEquals(ForIClass.STRING, ResolveUtils.type(context, "nullmap.22.name"));
        assertEquals(ForIClass.CHAR, ResolveUtils.type(context, "nullmap[22].name[88]"));
        assertEquals(ForIClass.CHAR, ResolveUtils.type(context, "list[1].name[0]"));

        Matcher hit = Pattern.compile("([a-z]+) ([a-z]+) ([a-z]+)").matcher("one two last");

        assertTrue(hit.find());
        // Matcher groups are typed as String and the characters inside them as CHAR, matching what
        // get returns.
        assertEquals(ForIClass.STRING, ResolveUtils.type(hit, "[1]"));
        assertEquals(ForIClass.CHAR, ResolveUtils.type(hit, "[1][1]"));
        // A bracketed key on a map reports the value type, just as a dotted key does.
        assertEquals(NUMBER, ResolveUtils.type(context, "list[1].numbers[77]"));
    }

    @Test
    public void testBind() {
        ForResolver.A context = new ForResolver.A();
        // The Wrapper is tied to the path. get, set and replace act on the live fixture, so
        // changes show up in context directly.
        Wrapper<Object> item = ResolveUtils.bind(context, "content.item.hello");

        assertEquals(1000, item.get());

        item.set(1001);

        assertEquals(1001, context.content.item.getHello());

        // replace returns 1001, written by set above, and stores 1002.
        assertEquals(1001, item.replace(1002));

        assertEquals(1002, context.content.item.getHello());

        assertEquals(ForIClass.INT, item.type());
    }

    @Test
    public void testStrategy_Format() {
        ForResolver.A context = new ForResolver.A();
        // FORMAT renders any unresolvable expression as its own text in braces instead of failing.
        ResolveStrategy strategy = ResolveStrategy.FORMAT;

        // relaxed strategies - by default any invalid expression will print
        assertEquals("{list[1].unknown}", ResolvePattern.compile(strategy, "list[1].unknown").get(context));
        assertEquals("{list[1].unknown.some}", ResolvePattern.compile(strategy, "list[1].unknown.some").get(context));
        // Under FORMAT an unresolved path is typed as String, the type of the braced text that get
        // returns.
        assertEquals(IClass.typeinfo(String.class), ResolvePattern.compile(strategy, "list[1].unknown").type(context));
        assertEquals(IClass.typeinfo(String.class), ResolvePattern.compile(strategy, "list[1].unknown.some").type(context));

        // Writes cannot use the braced text, so set and replace still throw, and the message
        // includes the expression.
        assertThrows(ResolveException.class, "No writable expression: {list[1].unknown}", () -> ResolvePattern.compile(strategy, "list[1].unknown").set(context, 0));
        assertThrows(ResolveException.class, "No writable expression: {list[1].unknown.some}", () -> ResolvePattern.compile(strategy, "list[1].unknown.some").set(context, 0));
        assertThrows(ResolveException.class, "No replaceable expression: {list[1].unknown}", () -> ResolvePattern.compile(strategy, "list[1].unknown").replace(context, 0));
        assertThrows(ResolveException.class, "No replaceable expression: {list[1].unknown.some}", () -> ResolvePattern.compile(strategy, "list[1].unknown.some").replace(context, 0));
    }

    @Test
    public void testStrategy_Silent() {
        ForResolver.A context = new ForResolver.A();
        // SILENT suppresses failures: reads give null, type gives IClass.NULL, and writes complete
        // without throwing.
        ResolveStrategy strategy = ResolveStrategy.SILENT;

        assertEquals(null, ResolvePattern.compile(strategy, "list[1].unknown").get(context));
        assertEquals(null, ResolvePattern.compile(strategy, "list[1].unknown.some").get(context));
        assertEquals(IClass.NULL, ResolvePattern.compile(strategy, "list[1].unknown").type(context));
        assertEquals(IClass.NULL, ResolvePattern.compile(strategy, "list[1].unknown.some").type(context));

        ResolvePattern.compile(strategy, "list[1].unknown").set(context, 0);
        ResolvePattern.compile(strategy, "list[1].unknown.some").set(context, 0);
        ResolvePattern.compile(strategy, "list[1].unknown").replace(context, 0);
        ResolvePattern.compile(strategy, "list[1].unknown.some").replace(context, 0);
    }

    @Test
    public void testStrategy_Default() {
        ForResolver.A context = new ForResolver.A();
        // withDefault substitutes its value only when the last segment is missing, as the calls
        // below show.
        ResolveStrategy strategy = ResolveStrategy.withDefault(777L);

        // get default value instead of exception
        assertEquals(777L, ResolvePattern.compile(strategy, "list[1].unknown").get(context));

        // When an intermediate segment (unknown) is missing, the default is not applied and the
        // message names the failing segment.
        assertThrows(ResolveException.class,
                "Invalid expression: {list[1].unknown.some} at {unknown}",
                () -> ResolvePattern.compile(ResolveStrategy.withDefault("##"), "list[1].unknown.some").get(context));

        // The reported type is the default value's class, Long for 777L.
        assertEquals(IClass.typeinfo(Long.class), ResolvePattern.compile(strategy, "list[1].unknown").type(context));

        assertThrows(ResolveException.class,
                "Invalid expression: {list[1].unknown.some} at {unknown}",
                () -> ResolvePattern.compile(ResolveStrategy.withDefault("##"), "list[1].unknown.some").type(context));

        // A default does not make a missing path writable, so set and replace still throw.
        assertThrows(ResolveException.class, "No writable expression: {list[1].unknown}", () -> ResolvePattern.compile(strategy, "list[1].unknown").set(context, 0));
        assertThrows(ResolveException.class,
                "Invalid expression: {list[1].unknown.some} at {unknown}",
                () -> ResolvePattern.compile(strategy, "list[1].unknown.some").set(context, 0));
        assertThrows(ResolveException.class,
                "No replaceable expression: {list[1].unknown}",
                () -> ResolvePattern.compile(strategy, "list[1].unknown").replace(context, 0));
        assertThrows(ResolveException.class,
                "Invalid expression: {list[1].unknown.some} at {unknown}",
                () -> ResolvePattern.compile(strategy, "list[1].unknown.some").replace(context, 0));
    }

    @Test
    public void testContext() {
        // APlus offers a resolve map of extra names. Keys may contain a slash, and values may be
        // plain numbers, nested objects, compiled patterns or ResolveFormat templates.
        ForResolver.APlus data = new ForResolver.APlus();

        data.getResolveMap().put("customized", 77);
        data.getResolveMap().put("customized/big", 99);
        data.getResolveMap().put("innerlink", new ForResolver.A());
        data.getResolveMap().put("other.dot", 99);
        data.getResolveMap().put("alias", ResolvePattern.compile("array.1.name"));
        data.getResolveMap().put("template", ResolveFormat.compile("({array.1.name}:{content.item.height}:{customized})"));

        assertEquals(16, ResolveUtils.get(data, "content.item.height"));
        assertEquals("b", ResolveUtils.get(data, "array.1.name"));
        assertEquals(77, ResolveUtils.get(data, "customized"));
        assertEquals(99, ResolveUtils.get(data, "customized/big"));
        // A nested object stored under innerlink is walked further, so the rest of the path
        // resolves inside it.
        assertEquals(16, ResolveUtils.get(data, "innerlink.content.item.height"));
        // The lookup is expected to throw even though the map holds the key other.dot, consistent
        // with the dot acting as a segment separator.
        assertThrows(ResolveException.class, () -> assertEquals(99, ResolveUtils.get(data, "other.dot")));
        // A stored ResolvePattern acts as an alias: it is resolved against data, giving the name
        // "b" at array index 1.
        assertEquals("b", ResolveUtils.get(data, "alias"));
        // The template's three placeholders resolve against data to b, 16 and 77, producing
        // "(b:16:77)".
        assertEquals("(b:16:77)", ResolveUtils.get(data, "template"));
    }
}
