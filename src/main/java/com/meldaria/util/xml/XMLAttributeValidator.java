/*
 * Checks SAX attributes against a comma-separated list of required names, throwing a SAXException
 * for the first one that is absent.
 */
package com.meldaria.util.xml;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMLAttributeValidator {

  /**
   * Fails when one of the comma separated required attributes is missing.
   */
  static public void validate(Attributes atts, String elementName, String requiredNames) throws SAXException {
    StringTokenizer tokenizer = new StringTokenizer(requiredNames, ",");
    while (tokenizer.hasMoreTokens()) {
      // Trimming lets the list be written as "a, b"; StringTokenizer yields no empty tokens, so
      // ",," adds no check.
      String name = tokenizer.nextToken().trim();
      // Only an absent attribute fails; one given with an empty value passes.
      if (atts.getValue(name) == null) {
        throw new SAXException("Atributo requerido '" + name + "' não informado no elemento '" + elementName + "'.");
      }
    }
  }
}
