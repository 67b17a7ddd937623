/*
 * Tests for the XMLElements selection API, run against one shared fixture file. Each test loads
 * its own XMLElement from TestFiles.XML_INPUT, selects nodes, and compares the resulting texts,
 * names or contents with expected lists. Selectors come in two forms: plain ones use a space for
 * descent and [attr='v'] for attribute filters, while those prefixed with "? " carry XPath syntax.
 * testSiblings normalizes its document in place and testModification edits heavily before
 * comparing serialized output with reference files, so each test reloads the fixture instead of
 * sharing one instance.
 */
package net.aldadex.assira.xml.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;

import net.aldadex.assira.collection.iterators.IteratorUtils;
import net.aldadex.assira.collection.lists.ListUtils;
import net.aldadex.assira.text.StringUtils;
import net.aldadex.assira.xml.XMLDocument;
import net.aldadex.assira.xml.XMLElement;
import net.aldadex.assira.xml.XMLElements;
import net.aldadex.assira.xml.XMLSelector;
import net.aldadex.test.TestFiles;
import net.aldadex.test.contracts.collection.IteratorTester;

import org.junit.Test;
import org.w3c.dom.Node;

import static net.aldadex.assira.junit.NewAssert.*;

public class CElementsTest {

    /**
     * Logins of the five users in document order; index i lines up with IDS[i] for the same user.
     */
    private static final String[] LOGINS = {"ardent", "admin", "guest", "owner", "morwen",};
    /**
     * The id attribute values of the same five users, in the same order as LOGINS.
     */
    private static final String[] IDS = {"101", "102", "103", "104", "105",};

    @Test
    public void testIterator() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        // The iterator of the selection is mapped to text lazily, so IteratorTester sees exactly
        // the sequence of login texts.
        Iterator<String> i1 = IteratorUtils.map(doc.find("login").iterator(), n -> n.text());
        IteratorTester.basicIterator(i1, 0, LOGINS);
        Iterator<String> i2 = IteratorUtils.map(doc.find("user").iterator(), n -> n.attr("id").text());
        IteratorTester.basicIterator(i2, 0, IDS);
    }

    @Test
    public void testNodes() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        // nodes() exposes the raw DOM nodes, so getTextContent is read directly; the cast fixes
        // the lambda's target type.
        List<String> list = ListUtils.map(doc.find("login").nodes(), (Function<Node, String>) n -> n.getTextContent());
        assertEquals(Arrays.asList(LOGINS), list);
    }

    @Test
    public void testTextContent() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        List<String> exp = Arrays.asList("#101", "#102", "#103", "#104", "#105");
        // For attribute nodes contents() and texts() agree and both give the id values.
        assertEquals(Arrays.asList(IDS), doc.find("? //user/@id").contents());
        assertEquals(Arrays.asList(IDS), doc.find("? //user/@id").texts());
        assertEquals(StringUtils.join(IDS, ""), doc.find("? //user/@id").content());
        assertEquals(StringUtils.join(IDS, ""), doc.find("? //user/@id").text());
        // For login elements the test expects contents() to give null per element and content() to
        // give "", while texts() and text() return the element text; the singular forms join with
        // no separator, e.g. "101102103104105".
        assertEquals(Arrays.asList(null, null, null, null, null),
                doc.find("? //user/login").contents());
        assertEquals(Arrays.asList(LOGINS), doc.find("? //user/login").texts());
        assertEquals("", doc.find("? //user/login").content());
        assertEquals(StringUtils.join(LOGINS, ""), doc.find("? //user/login").text());
        // The function is applied to each text before collecting or joining, so "101" becomes
        // "#101".
        assertEquals(exp, doc.find("? //user/@id").texts(n -> "#" + n));
        assertEquals(StringUtils.join(exp, ""), doc.find("? //user/@id").text(n -> "#" + n));
    }

    @Test
    public void testConcat() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        XMLElements a = doc.find("? //user/login");
        XMLElements b = doc.find("? //user/@id");
        List<String> exp1 = new ArrayList<>();
        exp1.addAll(Arrays.asList(LOGINS));
        exp1.addAll(Arrays.asList(IDS));
        // concat keeps all of a before all of b, so the expected list is the five logins followed
        // by the five ids rather than a document-order merge.
        assertEquals(exp1, a.concat(b).texts());
    }

    @Test
    public void testFilter() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        List<String> exp1 = Arrays.asList("ardent", "admin", "guest", "owner", "morwen");
        List<String> exp2 = Arrays.asList("ardent", "admin", "morwen");
        List<String> exp3 = Arrays.asList("guest", "owner");
        List<String> exp4 = Arrays.asList();

        assertEquals(exp1, doc.find("user login").texts());

        // In the fixture users 1, 2 and 5 have active='true' and users 3 and 4 have
        // active='false'; the selector filter inside find and the later filter(...) call must
        // agree on that split.
        assertEquals(exp2, doc.find("user[active='true'] login").texts());
        assertEquals(exp3, doc.find("user[active='false'] login").texts());

        assertEquals(exp1, doc.find("user").find("login").texts());
        assertEquals(exp2, doc.find("user").filter("[active='true']").find("login").texts());
        assertEquals(exp3, doc.find("user").filter("[active='false']").find("login").texts());

        // A predicate filter keeps elements for which it returns true, so an always-false
        // predicate leaves an empty selection and the chained find yields nothing.
        assertEquals(exp1, doc.find("user").filter(n -> true).find("login").texts());
        assertEquals(exp4, doc.find("user").filter(n -> false).find("login").texts());

        // The predicate compares the active attribute content with "true", so any user whose value
        // is not exactly "true" ends up in exp3.
        assertEquals(exp2, doc.find("user").filter(
                n -> n.node().attr("active").content().equals("true")).find("login").texts()
        );
        assertEquals(exp3, doc.find("user").filter(
                n -> !n.node().attr("active").content().equals("true")).find("login").texts()
        );
    }

    @Test
    public void testDiscard() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        List<String> exp1 = Arrays.asList("ardent", "admin", "guest", "owner", "morwen");
        List<String> exp2 = Arrays.asList("ardent", "admin", "morwen");
        List<String> exp3 = Arrays.asList("guest", "owner");
        List<String> exp4 = Arrays.asList();

        assertEquals(exp1, doc.find("user").find("login").texts());

        // discard is the complement of filter: dropping the active users leaves the two inactive
        // ones, and dropping the inactive ones leaves the three active ones.
        assertEquals(exp3, doc.find("user").discard("[active='true']").find("login").texts());
        assertEquals(exp2, doc.find("user").discard("[active='false']").find("login").texts());

        // Discarding with an always-true predicate removes every user, so find("login") returns an
        // empty list.
        assertEquals(exp4, doc.find("user").discard(n -> true).find("login").texts());
        assertEquals(exp1, doc.find("user").discard(n -> false).find("login").texts());

        assertEquals(exp3, doc.find("user").discard(
                n -> n.node().attr("active").content().equals("true")).find("login").texts()
        );
        assertEquals(exp2, doc.find("user").discard(
                n -> !n.node().attr("active").content().equals("true")).find("login").texts()
        );
    }

    @Test
    public void testLimit() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        List<String> exp1 = Arrays.asList("ardent", "admin");
        List<String> exp2 = Arrays.asList();
        // limit stops at the first element that fails the test. With activity true, true, false,
        // false, true it keeps only the leading two users, so the fifth active user is missing
        // from exp1.
        assertEquals(exp1, doc.find("user").limit("[active='true']").find("login").texts());
        // The first user is active, so a limit on active='false' fails immediately and yields an
        // empty selection.
        assertEquals(exp2, doc.find("user").limit("[active='false']").find("login").texts());
        assertEquals(exp1, doc.find("user").limit(
                n -> n.node().attr("active").content().equals("true")).find("login").texts()
        );
        assertEquals(exp2, doc.find("user").limit(
                n -> n.node().attr("active").content().equals("false")).find("login").texts()
        );
    }

    @Test
    public void testMap() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        List<String> exp1 = Arrays.asList(LOGINS);
        List<String> exp2 = Arrays.asList(IDS);

        XMLSelector s1 = XMLSelector.compile("login");
        XMLSelector s2 = XMLSelector.compile("? @id");

        // map applies the compiled selector to each user and concatenates the results, giving one
        // login, or one id attribute, per user.
        assertEquals(exp1, doc.find("user").map(s1).texts());
        assertEquals(exp2, doc.find("user").map(s2).texts());

        // A comment node created in the same document; its text "none" marks users without mail in
        // the mapped result.
        XMLElement none = doc.document().comment("none");

        Function<XMLElement, XMLElement> nname = n -> {
            try {
                // The test relies on last() throwing NoSuchElementException on an empty selection,
                // which happens for the third user, who has no mail children.
                return n.children("mail").last();
            } catch (NoSuchElementException ex) {
                return none;
            }
        };

        List<String> exp3 = Arrays.asList("contact@ardent.example", "admin@portal.example", "none", "office@portal.example",
                "morwen@portal.example");

        // Each user maps to its last mail element, or to the comment for the user without mail, so
        // exp3 keeps exactly one entry per user.
        assertEquals(exp3, doc.find("user").map(nname).texts());

    }

    @Test
    public void testFirstLast() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);

        // user[4] is the XPath 1-based position, the fourth user with three mail elements. first()
        // takes the first of these, while first(selector) takes the first one matching the
        // selector.
        assertEquals("tom@portal.example", doc.find("? //user[4]/mail").first().text());
        assertEquals("tom@domain.com", doc.find("? //user[4]/mail").first("[type]").text());
        assertEquals("office@portal.example", doc.find("? //user[4]/mail").first("[type='office']").text());

        // last(selector) scans from the end, so "[type]" hits the final typed mail, and
        // "[type='private']" reaches back to the earlier private one.
        assertEquals("office@portal.example", doc.find("? //user[4]/mail").last().text());
        assertEquals("office@portal.example", doc.find("? //user[4]/mail").last("[type]").text());
        assertEquals("tom@domain.com", doc.find("? //user[4]/mail").last("[type='private']").text());
    }

    @Test
    public void testChildren() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        // The fixture is not normalized here, so children() includes the whitespace text nodes
        // ("#text") between elements. The third user contributes no mail entries.
        List<String> exp1 = Arrays.asList("#text", "login", "#text", "password", "#text", "name", "#text", "mail", "#text", "mail", "#text", "#text", "login", "#text", "password", "#text", "name", "#text", "mail", "#text", "#text", "login", "#text", "password", "#text", "name", "#text", "#text", "login", "#text", "password", "#text", "name", "#text", "mail", "#text", "mail", "#text", "mail", "#text", "#text", "login", "#text", "password", "#text", "name", "#text", "mail", "#text");
        List<String> exp2 = Arrays.asList("Ardent Fallow", "undefined", "undefined", "Tom", "Morwenna");
        List<String> exp3 = Arrays.asList("ardent@portal.example", "contact@ardent.example", "admin@portal.example", "tom@portal.example", "tom@domain.com", "office@portal.example", "morwen@portal.example");
        List<String> exp4 = Arrays.asList("contact@ardent.example", "tom@domain.com");
        List<String> exp5 = Arrays.asList("office@portal.example");
        List<String> exp6 = Arrays.asList("", "ardent", "", "C2A7B5", "", "Ardent Fallow", "", "ardent@portal.example", "", "contact@ardent.example", "", "", "admin", "", "F76A33", "", "undefined", "", "admin@portal.example", "",
                "", "guest", "", "E4C156", "", "undefined", "", "", "owner", "", "AC3750", "", "Tom", "", "tom@portal.example", "", "tom@domain.com", "", "office@portal.example", "",
                "", "morwen", "", "D046A3", "", "Morwenna", "", "morwen@portal.example", "");
        assertEquals(exp1, doc.find("user").children().names());
        // Trimming turns every whitespace text node into "", leaving element texts in place at the
        // same positions as in exp1.
        assertEquals(exp6, doc.find("user").children().texts(StringUtils::trim));

        assertEquals(exp2, doc.find("user").children("name").texts());
        assertEquals(exp3, doc.find("user").children("mail").texts());
        // A selector argument filters the children, so only the two mail elements whose type is
        // private remain, across all users.
        assertEquals(exp4, doc.find("user").children("mail[type='private']").texts());
        assertEquals(exp5, doc.find("user").children("mail[type='office']").texts());
    }

    @Test
    public void testHas() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        // has() with no argument is true when the selection is non-empty. A selector that matches
        // nothing, such as "user logins", gives false.
        assertTrue(doc.find("user login").has());
        assertFalse(doc.find("user logins").has());
        assertTrue(doc.find("user").has());
        // has(selector) is true when the selector matches under any of the selected users.
        assertTrue(doc.find("user").has("mail[type]"));

        assertTrue(doc.find("user").has("mail[type]"));
        assertTrue(doc.find("user").has("mail[type='private']"));

        assertFalse(doc.find("user").has("mails"));
        assertFalse(doc.find("user").has("mail[type='public']"));
    }

    @Test
    public void testNext() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        List<String> exp1 = Arrays.asList("", "", "", "", "");
        List<String> exp2 = Arrays.asList("C2A7B5", "F76A33", "E4C156", "AC3750", "D046A3");
        List<String> exp3 = Arrays.asList("ardent@portal.example", "contact@ardent.example", "admin@portal.example", "tom@portal.example", "tom@domain.com", "office@portal.example", "morwen@portal.example");
        // Without normalization the node right after each login is a whitespace text node, so
        // every trimmed text is "".
        assertEquals(exp1, doc.find("user login").next().texts(StringUtils::trim));
        // The test expects normalize() to drop those whitespace text nodes, so next() lands on the
        // password element.
        assertEquals(exp2, doc.find("user login").normalize().next().texts(StringUtils::trim));
        assertEquals(exp2, doc.find("user login").next("password").texts());
        // next(selector) collects every following sibling that matches, not only the nearest. The
        // first user therefore yields two mails, and the user without mail yields none.
        assertEquals(exp3, doc.find("user login").next("mail").texts());
    }

    @Test
    public void testPrev() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        List<String> exp1 = Arrays.asList("", "", "", "", "");
        List<String> exp2 = Arrays.asList("C2A7B5", "F76A33", "E4C156", "AC3750", "D046A3");
        List<String> exp3 = Arrays.asList("ardent", "admin", "guest", "owner", "morwen");
        // prev() mirrors next(): before normalization the preceding node is whitespace, and
        // prev("login") skips back past password to reach the login.
        assertEquals(exp1, doc.find("user name").prev().texts(StringUtils::trim));
        assertEquals(exp2, doc.find("user name").normalize().prev().texts(StringUtils::trim));
        assertEquals(exp2, doc.find("user name").prev("password").texts(StringUtils::trim));
        assertEquals(exp3, doc.find("user name").prev("login").texts(StringUtils::trim));
    }

    @Test
    public void testSiblings() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        List<String> exp1 = Arrays.asList("", "C2A7B5", "", "ardent", "", "", "ardent@portal.example", "", "contact@ardent.example", "", "", "F76A33", "", "admin", "", "", "admin@portal.example", "", "", "D046A3", "", "morwen", "", "", "morwen@portal.example", "");
        List<String> exp2 = Arrays.asList("C2A7B5", "ardent", "ardent@portal.example", "contact@ardent.example", "F76A33", "admin", "admin@portal.example", "D046A3", "morwen", "morwen@portal.example");
        List<String> exp3 = Arrays.asList("ardent@portal.example", "contact@ardent.example", "admin@portal.example", "morwen@portal.example");
        List<String> exp4 = Arrays.asList("ardent", "admin", "morwen");
        // Only users 1, 2 and 5 are active. Whitespace siblings appear because the document is not
        // yet normalized.
        assertEquals(exp1, doc.find("user[active='true'] name").siblings().texts(StringUtils::trim));

        // normalize() changes this loaded document in place, so every later find in this test
        // works on a tree without whitespace nodes.
        doc.normalize();
        // Siblings come out as preceding siblings nearest-first, then following siblings in order.
        // For the first user this gives password, login, mail, mail.
        assertEquals(exp2, doc.find("user[active='true'] name").siblings().texts(StringUtils::trim));
        assertEquals(exp3, doc.find("user[active='true'] name").siblings("mail").texts(StringUtils::trim));
        assertEquals(exp4, doc.find("user[active='true'] name").siblings("login").texts(StringUtils::trim));
    }

    @Test
    public void testParent() {
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT);
        List<String> exp1 = Arrays.asList("101", "102", "103", "104", "105");
        List<String> exp2 = Arrays.asList("users", "users", "users", "users", "users");
        List<String> exp3 = Arrays.asList("101", "101", "102", "104", "104", "104", "105");
        List<String> exp4 = Arrays.asList("users", "users", "users", "users", "users", "users", "users");
        List<String> exp5 = Arrays.asList("user", "users", "ccms", "#document", "user", "users", "ccms", "#document", "user", "users", "ccms", "#document", "user", "users", "ccms", "#document", "user", "users", "ccms", "#document", "user", "users", "ccms", "#document", "user", "users", "ccms", "#document");
        List<String> exp6 = Arrays.asList("user", "users", "ccms", "#document", "user", "users", "ccms", "#document", "user", "users", "ccms", "#document", "user", "users", "ccms", "#document", "user", "users", "ccms", "#document");

        // parent() gives each login's user element, whose id attribute is read through map. The
        // cast fixes which map overload the lambda targets.
        assertEquals(exp1, doc.find("user login").parent().map((Function<XMLElement, XMLElement>) n -> n.attr("id")).contents());
        // parent(selector) returns the nearest matching ancestor per element without merging
        // duplicates, so five logins give five "users".
        assertEquals(exp2, doc.find("user login").parent("users").names());
        // A predicate that is always true returns the whole ancestor chain of each element up to
        // "#document": four names per login, twenty in all.
        assertEquals(exp6, doc.find("user login").parent(n -> true).names());

        // One parent per mail, duplicates kept: user 101 has two mails and user 104 has three,
        // hence the repeated ids.
        assertEquals(exp3, doc.find("user mail").parent().map((Function<XMLElement, XMLElement>) n -> n.attr("id")).contents());
        assertEquals(exp3, doc.find("user mail").parent("user").map((Function<XMLElement, XMLElement>) n -> n.attr("id")).contents());

        assertEquals(exp4, doc.find("user mail").parent("users").names());
        // Seven mails times the four ancestors of each give the 28 names in exp5.
        assertEquals(exp5, doc.find("user mail").parent(n -> true).names());
    }

    @Test
    public void testModification() throws IOException {
        // Normalizing first keeps the serialized output free of the original whitespace nodes, so
        // the indented output can match the reference file.
        XMLElement doc = XMLElement.fromFile(TestFiles.XML_INPUT).normalize();
        XMLDocument builder = doc.document();

        XMLElements users = doc.find("user[active='true']");

        String exp1 = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><meta>user:active</meta>";
        String exp2 = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><meta-v2>7</meta-v2>";

        // t1 and t2 are separate documents. Their roots are inserted below, and the later asserts
        // require that both still serialize unchanged.
        XMLElement t1 = XMLElement.fromString("<meta>user:active</meta>");
        XMLElement t2 = XMLElement.fromString("<meta-v2>7</meta-v2>");

        // before and after act on every selected active user, so each of the three gets the
        // comment, the meta element and the trailing tags.
        users.before(builder.comment("active user"));
        users.before(t1.root());
        users.after(builder.tag("EOF"));
        users.after(t2.root());

        doc.find("user[active='true'] login").prepend(builder.text("!"));
        doc.find("user[active='false'] login").append(builder.text("?"));

        // Each mail is replaced by a nomail element. The next line selects these new elements to
        // place a comment after each one.
        doc.find("user mail").replace(builder.tag("nomail"));
        doc.find("user nomail").after(builder.comment("no email information"));
        doc.find("user password").remove();
        doc.find("user name").rename("username");

        // wrap places each nomail inside a new info element, and unwrap removes the param element
        // whose name is '2' while keeping its contents.
        doc.find("user nomail").wrap("info");
        doc.find("param[name='2']").unwrap();

        // content(".") on the id attribute selection sets every user id to ".".
        doc.find("? //user/@id").content(".");
        doc.find("nomail").text("HIDDEN");
        assertEquals(exp1, t1.writer().toString());
        assertEquals(exp2, t2.writer().toString());
        // The indented serialization must match the stored reference file line by line, covering
        // all the edits above together.
        String out = doc.writer().indent(4).toString();
        assertLineEquals(TestFiles.XML_ELEMENTS, out);

        // A fragment collects three tags. The third has markup-like text set through text(), in
        // contrast with the content() call on var2 below.
        XMLElement e = builder.fragment()
                .append(builder.tag("item1").text("value1"))
                .append(builder.tag("item2").text("value2"))
                .append(builder.tag("item2").text("<h1>value3</h1>"));

        // The same fragment is appended twice; XML_CONTENT fixes what the second append must
        // produce.
        doc.find("configuration").append(e);
        doc.find("configuration").append(e);

        // A fragment parsed from a string holding two sibling elements.
        XMLElement ddoc2 = builder.fragment("<var1>tt</var1><var2>tt</var2>");

        doc.find("configuration").append(ddoc2);

        // var2 receives a markup string through content(), and the second reference file checks
        // the result.
        doc.find("configuration var2").content("<ul class='list'><li>a</li><li>b</li></ul>");

        String out2 = doc.writer().indent(4).toString();
        assertLineEquals(TestFiles.XML_CONTENT, out2);

    }

}
