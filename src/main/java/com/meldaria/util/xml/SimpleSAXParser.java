/*
 * Turns a SAX event stream into a tree of AbstractXMLElement objects, one class registered per
 * tag. For each start tag, startElement instantiates the tag's class through its no-argument
 * constructor and lets it read its attributes along with the current parent. It then attaches the
 * element to that parent unless the tag was registered as not kept, and pushes it on a stack that
 * endElement pops. The first element opened becomes the root. The root and the stack are fields,
 * and parse clears both before each run.
 */
package com.meldaria.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a tree of AbstractXMLElement from a document, one registered class per tag.
 */
public class SimpleSAXParser extends DefaultHandler {
  /**
   * Tag to element class; registering a tag again replaces its class.
   */
  private Map elementClasses = new HashMap();
  /**
   * Tags whose elements are built and handled but not added to their parent; nothing removes a
   * tag, so a later registration with keep true leaves it here.
   */
  private Set notKeptTags = new HashSet();
  /**
   * Elements still open, innermost at the head; the head is the parent of the next element that
   * starts.
   */
  private LinkedList openElements = new LinkedList();
  private AbstractXMLElement root;

  public void registryXMLElementClass(String tag, Class elementClass) {
    registryXMLElementClass(tag, elementClass, true);
  }

  /**
   * @param keep whether the element is kept as its parent's child
   */
  public void registryXMLElementClass(String tag, Class elementClass, boolean keep) {
    elementClasses.put(tag, elementClass);
    if (!keep) {
      notKeptTags.add(tag);
    }
  }

  public void parse(InputStream in) throws ParserConfigurationException, SAXException, IOException {
    // Clearing here stops a previous run's root, or elements left open by a parse that failed
    // midway, from leaking into this one.
    root = null;
    openElements.clear();
    SAXParserFactory.newInstance().newSAXParser().parse(in, this);
  }

  public AbstractXMLElement getRoot() {
    return root;
  }

  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    Class elementClass = (Class) elementClasses.get(qName);
    if (elementClass == null) {
      throw new SAXException("Elemento desconhecido: " + qName);
    }
    AbstractXMLElement element;
    try {
      // Any failure here becomes a SAXException naming the tag: no accessible no-argument
      // constructor, an abstract class, or a class that is not an AbstractXMLElement, since the
      // cast is also inside the try.
      element = (AbstractXMLElement) elementClass.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new SAXException("Erro ao criar elemento '" + qName + "'", e);
    }
    AbstractXMLElement parent = openElements.isEmpty() ? null : (AbstractXMLElement) openElements.getFirst();
    // handleElement runs before the element is attached, so it sees its attributes and parent but
    // none of its own children, which arrive in later events; the root gets a null parent.
    element.handleElement(atts, parent);
    if (parent == null) {
      // The root is never added as anyone's child, so its keep flag has no effect.
      root = element;
    } else if (!notKeptTags.contains(qName)) {
      parent.addChild(element, qName);
    }
    // Pushed even when it is not kept, so its own children still attach to it.
    openElements.addFirst(element);
  }

  public void endElement(String uri, String localName, String qName) {
    // SAX sends one end event for each start event, so this pops the element opened last.
    openElements.removeFirst();
  }
}
