/*
 * Reads the attributes of one parameter element from a SAX parse into fields that the getters
 * expose. handleElement fills every field in one pass and supplies defaults for absent flags and
 * default values. It rejects a ui-type outside UI_TYPES and checks that the default value parses
 * as the declared type, so the getters hold meaningful values only after it has run.
 */
package br.com.meldaria.parameter.xml;

import br.com.meldaria.parameter.client.ParameterType;

import com.meldaria.util.xml.AbstractXMLElement;
import com.meldaria.util.xml.XMLAttributeValidator;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParameterElement extends AbstractXMLElement {
	/**
	 * Keys are the accepted ui-type attribute values; handleElement only checks membership, and
	 * the uiType field keeps the attribute text itself, not the mapped letter.
	 */
	public static final Map UI_TYPES = new HashMap();
	static {
		UI_TYPES.put("default", "P");
		UI_TYPES.put("search", "E");
		UI_TYPES.put("radioBox", "R");
		UI_TYPES.put("checkBox", "C");
		UI_TYPES.put("comboBox", "O");
		UI_TYPES.put("textArea", "T");
		UI_TYPES.put("customSelect", "S");
		UI_TYPES.put("label", "L");
		UI_TYPES.put("link", "K");
		UI_TYPES.put("date", "D");
		UI_TYPES.put("dateTime", "T");
		UI_TYPES.put("time", "M");
		UI_TYPES.put("spin", "Z");
		UI_TYPES.put("text", "X");
		UI_TYPES.put("calculator", "F");
	}

	private String description;

	private String name;

	private String key;

	private String tab;

	private String module;

	private String defaultValue;

	private boolean isTransient;

	private boolean isGlobal;

	private boolean isRequired;

	/**
	 * Holds one of the ParameterType constants chosen from the type attribute; it stays 0 when the
	 * type text matches none of the six handled names.
	 */
	private int type;

	private String uiType;

	private String entityName;
	private String entityMultiplicity;
	private String listContent;
	private boolean isCacheable;
	private boolean isHidden;
	private boolean isExtendableFromSup;
	private String classe;
	private String aba;

	public boolean isCacheable() {
		return this.isCacheable;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public String getDescription() {
		return this.description;
	}

	public boolean isGlobal() {
		return this.isGlobal;
	}

	public String getClasse() {
		return this.classe;
	}

	public String getAba() {
		return this.aba;
	}

	/**
	 * The parameter name doubles as the element's identifier, the same value getName returns.
	 */
	public String getIdentifier() {
		return this.name;
	}

	public String getKey() {
		return this.key;
	}

	public String getModule() {
		return this.module;
	}

	public String getName() {
		return this.name;
	}

	public boolean isRequired() {
		return this.isRequired;
	}

	public String getTab() {
		return this.tab;
	}

	public boolean isTransient() {
		return this.isTransient;
	}

	public int getType() {
		return this.type;
	}

	public String getUIType() {
		return this.uiType;
	}

	public String getEntityName() {
		return this.entityName;
	}

	public String getEntityMultiplicity() {
		return this.entityMultiplicity;
	}

	public String getListContent() {
		return this.listContent;
	}

	public boolean isHidden() {
		return this.isHidden;
	}

	public boolean isExtendableFromSup() {
		return this.isExtendableFromSup;
	}

	/**
	 * Day/month/year pattern used only to check date defaults; one static instance is shared by
	 * every element.
	 */
	private static SimpleDateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Names name, key, type and required to the validator, then copies the attributes; any
	 * attribute that getValue does not find leaves null in its field.
	 */
	public void handleElement(Attributes atts, AbstractXMLElement parent) throws SAXException {
		XMLAttributeValidator.validate(
				atts, "parameter", "name,key,type,required");

		this.name = atts.getValue("name");

		this.description = atts.getValue("description");

		this.key = atts.getValue("key");

		this.module = atts.getValue("module");

		this.tab = atts.getValue("tab");

		this.entityName = atts.getValue("entity-name");
		this.entityMultiplicity = atts.getValue("entity-multiplicity");

		this.listContent = atts.getValue("list-content");
		if (this.listContent != null) {
			// turns literal "\n" sequences into real line breaks
			this.listContent = this.listContent.replaceAll("\\\\n", "\n");
		}

		String strType = atts.getValue("type");

		this.defaultValue = atts.getValue("default");

		String cacheAble = atts.getValue("cacheable");
		String global = atts.getValue("global");
		String hidden = atts.getValue("hidden");
		String extendableFromSup = atts.getValue("extendable-from-sup");
		// Absent cacheable, global and extendable-from-sup default to true and absent hidden to
		// false; Boolean.valueOf then gives true only for the text true in any letter case, so a
		// value like yes reads as false.
		if (cacheAble == null) {
			cacheAble = "true";
		}
		if (hidden == null) {
			hidden = "false";
		}
		if (global == null) {
			global = "true";
		}
		if (extendableFromSup == null) {
			extendableFromSup = "true";
		}

		// transient and required get no fallback: a missing attribute goes through
		// Boolean.valueOf(null) and becomes false.
		this.isTransient = Boolean.valueOf(atts.getValue("transient")).booleanValue();

		this.isCacheable = Boolean.valueOf(cacheAble).booleanValue();
		this.isGlobal = Boolean.valueOf(global).booleanValue();
		this.isRequired = Boolean.valueOf(atts.getValue("required")).booleanValue();
		this.isHidden = Boolean.valueOf(hidden).booleanValue();
		this.isExtendableFromSup = Boolean.valueOf(extendableFromSup).booleanValue();

		this.classe = atts.getValue("classe");
		this.aba = atts.getValue("aba");

		this.uiType = atts.getValue("ui-type");
		// An unknown ui-type such as grid throws IllegalArgumentException here, before the try, so
		// it is not wrapped in a SAXException.
		if ((this.uiType != null) && (UI_TYPES.get(this.uiType) == null)) {
			throw new IllegalArgumentException("Tipo de UI desconhecido: " + this.uiType);
		}

		// the parse calls below only check that the default value fits the declared type
		try {
			// A missing type attribute leaves strType null, so this equals call throws and the
			// catch below reports it as the default-value SAXException.
			if (strType.equals("integer")) {
				// For integer and number, an absent default becomes 0 and the literal text null
				// clears it so no parse runs; for example, default 12a makes parseInt throw, while
				// default null stores a null default.
				if (this.defaultValue == null)
					this.defaultValue = "0";
				else if (this.defaultValue.equals("null")) {
					this.defaultValue = null;
				}
				if (this.defaultValue != null) {
					Integer.parseInt(this.defaultValue);
				}
				this.type = ParameterType.INTEGER;
			} else if (strType.equals("number")) {
				if (this.defaultValue == null)
					this.defaultValue = "0";
				else if (this.defaultValue.equals("null")) {
					this.defaultValue = null;
				}
				if (this.defaultValue != null) {
					new BigDecimal(this.defaultValue);
				}
				this.type = ParameterType.NUMBER;
			} else if (strType.equals("string")) {
				if (this.defaultValue == null)
					this.defaultValue = "";
				this.type = ParameterType.STRING;
			} else if (strType.equals("date")) {
				if (this.defaultValue == null)
					this.defaultValue = "01/01/1970";
				// An absent date default becomes 01/01/1970; the text must follow dd/MM/yyyy, and
				// because SimpleDateFormat is lenient by default, out-of-range fields such as
				// 32/01/2020 roll over instead of failing.
				dtFormat.parse(this.defaultValue);
				this.type = ParameterType.DATE;
			} else if (strType.equals("boolean")) {
				// boolean, string and list defaults are filled in but never parsed, so any text is
				// kept as given.
				if (this.defaultValue == null)
					this.defaultValue = "false";
				this.type = ParameterType.BOOLEAN;
			} else if (strType.equals("list")) {
				if (this.defaultValue == null)
					this.defaultValue = "0";
				this.type = ParameterType.LIST;
			}
		} catch (Exception e) {
			// Every parse failure, and the null-type case above, leaves as a SAXException naming
			// the parameter, with the original exception as its cause.
			throw new SAXException("Valor default do parâmetro '" + this.name + "' não pôde ser convertido para um tipo Java.", e);
		}
	}

	public String toString() {
		return "[Nome=" + this.name + " ,Chave=" + this.key + "]";
	}
}
