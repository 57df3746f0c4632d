/*
 * Captures the group-level attributes of a parameters element from a SAX parse: the group name,
 * the data source and an append-from value. The group name is the element's identifier.
 */
package br.com.meldaria.parameter.xml;

import com.meldaria.util.xml.AbstractXMLElement;
import com.meldaria.util.xml.XMLAttributeValidator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParametersElement extends AbstractXMLElement {
	private String groupName;

	private String dataSourceName;
	private String appendFrom;

	public String getIdentifier() {
		return this.groupName;
	}

	public void handleElement(Attributes atts, AbstractXMLElement parent) throws SAXException {
		XMLAttributeValidator.validate(
				atts, "parameters", "group-name,data-source");

		this.groupName = atts.getValue("group-name");
		this.dataSourceName = atts.getValue("data-source");
		// append-from is left out of the validator's list and stays null when the element omits
		// it.
		this.appendFrom = atts.getValue("append-from");
	}

	public String getGroupName() {
		return this.groupName;
	}

	public String getDataSourceName() {
		return this.dataSourceName;
	}

	public String getAppendFrom() {
		return this.appendFrom;
	}
}
