/*
 * Holds the name and description read from one tab element during a SAX parse; the getters and
 * toString return null values until handleElement has run. The name serves as the identifier, and
 * the description is exposed only through toString.
 */
package br.com.meldaria.parameter.xml;

import com.meldaria.util.xml.AbstractXMLElement;
import com.meldaria.util.xml.XMLAttributeValidator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParameterTabElement extends AbstractXMLElement {
	private String description;

	private String name;

	public String getIdentifier() {
		return this.name;
	}

	public String getName() {
		return this.name;
	}

	public void handleElement(Attributes atts, AbstractXMLElement parent) throws SAXException {
		XMLAttributeValidator.validate(
				atts, "parameter", "name,description");

		this.name = atts.getValue("name");
		this.description = atts.getValue("description");
	}

	public String toString() {
		return "[Nome=" + this.name + " ,Descrição=" + this.description + "]";
	}
}
