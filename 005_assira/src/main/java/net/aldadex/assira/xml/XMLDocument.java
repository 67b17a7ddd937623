/*
 * Creates detached DOM nodes of each kind for one backing Document, and exposes that Document and
 * its root element, all wrapped as XMLElement.
 */
package net.aldadex.assira.xml;

import org.w3c.dom.Document;

public interface XMLDocument {

    Document node();

    XMLElement root();

    XMLElement attr(String name);

    XMLElement cdata(String value);

    XMLElement comment(String value);

    XMLElement fragment();

    XMLElement fragment(String xml);

    XMLElement tag(String tag);

    XMLElement entity(String name);

    XMLElement processing(String target, String value);

    XMLElement text(String value);

}
