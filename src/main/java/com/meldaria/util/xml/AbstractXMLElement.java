package com.meldaria.util.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An element built by SimpleSAXParser, holding its children by tag in document order.
 */
public abstract class AbstractXMLElement implements Serializable {
  /**
   * Tag to the list of its children in the order added; a tag with no child has no entry.
   */
  private Map children = new HashMap();

  public abstract String getIdentifier();

  public abstract void handleElement(Attributes atts, AbstractXMLElement parent) throws SAXException;

  public void addChild(AbstractXMLElement child, String tag) {
    // The list for a tag is created with its first child.
    List list = (List) children.get(tag);
    if (list == null) {
      list = new ArrayList();
      children.put(tag, list);
    }
    list.add(child);
  }

  /**
   * The children under that tag, as a new collection, empty when there are none.
   */
  public Collection getChildByName(String tag) {
    List list = (List) children.get(tag);
    // A copy, so changes the caller makes leave this element's children as they are.
    return (list == null) ? new ArrayList() : new ArrayList(list);
  }

  /**
   * The child under that tag whose identifier equals the one given, or null.
   */
  public AbstractXMLElement getChildByName(String tag, String identifier) {
    List list = (List) children.get(tag);
    if (list != null) {
      Iterator ite = list.iterator();
      while (ite.hasNext()) {
        AbstractXMLElement child = (AbstractXMLElement) ite.next();
        // The first match wins when identifiers repeat; identifier must not be null once the tag
        // has children.
        if (identifier.equals(child.getIdentifier())) {
          return child;
        }
      }
    }
    return null;
  }
}
