/*
 * Checks overload resolution between a one-argument Function and an indexed EachFunction. Both map
 * methods ignore their action, so main only tests which lambdas and method references compile
 * against the two overloads.
 */
package net.aldadex.assira.lambda;

import java.util.function.Function;

import net.aldadex.assira.functional.Functions.EachFunction;
import net.aldadex.assira.xml.XMLElement;
import net.aldadex.assira.xml.XMLElements;

public class MapOverloads<U> {

    public <A> void map(Function<U, A> action) {

    }

    public <A> void map(EachFunction<U, A> action) {

    }

    public static void main(String[] args) {
        MapOverloads<XMLElement> z = new MapOverloads<>();
        z.map((XMLElement item) -> "111");
        z.map((int index, XMLElement item) -> index + "." + item);
        z.map((XMLElement e) -> e.attrs());
        z.map((XMLElement e) -> e.text());
        z.map((XMLElement e) -> e.text("q"));
        z.map(Object::toString);
        z.map(XMLElement::attrs);
        z.map(XMLElement::name);
    }
}
