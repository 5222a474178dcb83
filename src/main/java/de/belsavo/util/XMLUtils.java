package de.belsavo.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import de.belsavo.util.functional.Option;

/**
 * Static DOM helpers. They return null for anything missing and never throw on absent nodes.
 */
public final class XMLUtils {

    private static final Logger LOGGER = Logger.getLogger(XMLUtils.class);

    private XMLUtils() {
    }

    /** @return the XML declaration with the given encoding */
    public static String GET_TAG_VERSION_ENCODING(String encoding) {
        return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>";
    }

    /** @return the first child element of parent with the given name, or null */
    public static Element getChildByName(Node parent, String childName) {
        if (parent == null) {
            return null;
        }
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(childName)) {
                return (Element) child;
            }
        }
        return null;
    }

    /** @return all child elements of parent with the given name, in document order */
    public static List<Node> getChildrenByName(Node parent, String childName) {
        List<Node> result = new ArrayList<Node>();
        if (parent == null) {
            return result;
        }
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(childName)) {
                result.add(child);
            }
        }
        return result;
    }

    /** @return the value of the attribute, or null if node is null or has no such attribute */
    public static String getAttributeByName(Node node, String attrName) {
        if (node == null) {
            return null;
        }
        NamedNodeMap attributes = node.getAttributes();
        if (attributes == null) {
            return null;
        }
        Node attr = attributes.getNamedItem(attrName);
        return attr == null ? null : attr.getNodeValue();
    }

    /**
     * @return the text and CDATA directly inside node ("" if there is none), or null for null
     */
    public static String getNodeTextValue(Node node) {
        if (node == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        return text.toString();
    }

    /** @return {@link #getNodeTextValue(Node)} trimmed, or null for null */
    public static String getTrimmedNodeTextValue(Node node) {
        String text = getNodeTextValue(node);
        return text == null ? null : text.trim();
    }

    /** @return the text and CDATA directly inside the first child element with that name, or null */
    public static String getChildTextValueByName(Node parent, String childName) {
        return getNodeTextValue(getChildByName(parent, childName));
    }

    /** @return the whole text content (including nested elements) of the first child element with that name, or null */
    public static String getChildValueByName(Node parent, String childName) {
        Element child = getChildByName(parent, childName);
        return child == null ? null : child.getTextContent();
    }

    /**
     * Parses the file and returns its root element; none if the file is null, missing or no XML.
     */
    public static Option<Element> getXmlSourceRootElement(File file) {
        if (file == null || !file.isFile()) {
            return Option.none();
        }
        try {
            // namespace-unaware (the default)
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // no error output on stderr
            return Option.maybe(builder.parse(file).getDocumentElement());
        } catch (Exception e) {
            LOGGER.debug("Not an XML file: " + file, e);
            return Option.none();
        }
    }

    /**
     * Like {@link #getXmlSourceRootElement(File)}, but none unless the root element has the expected tag.
     */
    public static Option<Element> getXmlSourceRootElement(File file, String expectedRootTag) {
        Option<Element> root = getXmlSourceRootElement(file);
        if (root.isSome() && root.some().getTagName().equals(expectedRootTag)) {
            return root;
        }
        return Option.none();
    }

    /** Escapes &amp;, &lt; and &gt; for element text; "" for null. */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Escapes text for an attribute value (also the quotes); "" for null. */
    public static String escapeAttribute(String value) {
        return escape(value).replace("\"", "&quot;").replace("'", "&apos;");
    }
}
