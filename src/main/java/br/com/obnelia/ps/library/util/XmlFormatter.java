/*
 * Parses an XML stream into a DOM on construction and re-serialises the root element with
 * Android's XmlSerializer. format(n) starts each nested element on a new line, indented n spaces
 * per level; format(0), which toString uses, writes everything on one line. Text nodes are trimmed
 * and CDATA sections kept as CDATA. Comments, processing instructions and other node kinds are
 * dropped. Only tag names and attribute name/value pairs are written, without namespace prefixes
 * or URIs.
 */
package br.com.obnelia.ps.library.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class XmlFormatter {

  private Element root;

  /**
   * Read failures surface as a SAXException wrapping the IOException, and parse errors arrive as
   * SAXException directly.
   */
  public XmlFormatter(InputStream stream) throws SAXException {
    DocumentBuilderFactory builderFactory = DocumentBuilderFactory
        .newInstance();

    // keep external entities out of the parsed document where the parser allows it
    try {
      builderFactory.setFeature(
          "http://xml.org/sax/features/external-general-entities", false);
      builderFactory.setFeature(
          "http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException ex) {
      // feature not supported by this parser
    }

    try {
      DocumentBuilder builder = builderFactory.newDocumentBuilder();
      Document xmlDocument = builder.parse(stream);
      root = xmlDocument.getDocumentElement();
    } catch (ParserConfigurationException ex) {

    } catch (IOException ex) {
      throw new SAXException(ex);
    }
  }

  /**
   * Returns null after printing the stack trace if serialisation throws. Output begins with an XML
   * declaration for utf-8.
   */
  private String toXmlString(Element xml, int indentSpaces) {
    String result = null;
    try {
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter writer = new StringWriter();
      serializer.setOutput(writer);
      serializer.startDocument("utf-8", null);

      String indentChars = null;
      // For example, indentSpaces 2 gives a two-space unit. Zero or less leaves the unit null, and
      // writeIndent then adds no newlines at all.
      if (indentSpaces > 0) {
        char[] chars = new char[indentSpaces];
        Arrays.fill(chars, ' ');
        indentChars = new String(chars);
      }

      writeElement(root, serializer, 0, indentChars);
      serializer.endDocument();
      result = writer.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Text is trimmed, so whitespace-only text between elements becomes empty, while CDATA is kept
   * verbatim. Any other node kind yields an empty string.
   */
  private String getNodeText(Node node) {
    String text = null;
    switch (node.getNodeType()) {
    case Node.CDATA_SECTION_NODE:
      text = node.getNodeValue();
      break;

    case Node.TEXT_NODE:
      text = node.getNodeValue();
      if (text != null) {
        text = text.trim();
      }
      break;
    }

    return (text == null ? "" : text);
  }

  private void writeElement(Element element, XmlSerializer serializer,
      int level, String indentChars) throws IOException {
    String tagName = element.getTagName();

    writeIndent(serializer, level, indentChars);
    serializer.startTag("", tagName);

    if (element.hasAttributes()) {
      NamedNodeMap attrs = element.getAttributes();

      for (int i = 0; i < attrs.getLength(); i++) {
        Attr attr = (Attr) attrs.item(i);
        serializer.attribute("", attr.getName(), attr.getValue());
      }
    }

    // An element with only text, e.g. <a>hi</a>, stays on one line. Once a child element has been
    // written, the closing tag goes on its own line at this element's level.
    if (element.hasChildNodes()) {
      boolean elementFound = false;
      NodeList children = element.getChildNodes();

      for (int i = 0; i < children.getLength(); i++) {
        Node node = children.item(i);

        switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
          // Recursion depth follows nesting depth, and each level adds one indent unit.
          writeElement((Element) node, serializer, level + 1, indentChars);
          elementFound = true;
          break;

        case Node.TEXT_NODE:
          serializer.text(getNodeText(node));
          break;

        case Node.CDATA_SECTION_NODE:
          serializer.cdsect(getNodeText(node));
          break;
        }
      }

      if (elementFound) {
        writeIndent(serializer, level, indentChars);
      }
    }

    serializer.endTag("", tagName);
  }

  /**
   * Writes a newline, then level copies of the unit; e.g. level 2 with a two-space unit gives four
   * spaces.
   */
  private void writeIndent(XmlSerializer serializer, int level,
      String indentChars) throws IOException {
    if (indentChars != null) {
      serializer.text("\n");

      for (int i = 0; i < level; i++) {
        serializer.text(indentChars);
      }
    }
  }

  public String format(int indent) {
    return toXmlString(root, indent);
  }

  @Override
  public String toString() {
    return format(0);
  }

}
