/*
 * Resolves one group's parameters from an XML definition, a pluggable data source and a per-name,
 * per-owner cache. loadConfiguration must run first: it parses the definition into xmlRoot and
 * clears the cache. The first getParameter runs initializeParameters once; it copies in the
 * parameters of an appendFrom group, rejects an empty definition and pre-caches global parameters
 * for owner 0. Each lookup then tries the cache, then the definition (a data source value or a
 * default, converted and possibly cached), and finally asks the data source directly for undefined
 * names without a dot. The data source class is named in the definition and created on first use.
 */
package br.com.meldaria.parameter.mbean;

import br.com.meldaria.parameter.client.ExtendableParameterDataSource;
import br.com.meldaria.parameter.client.ParameterDataSource;
import br.com.meldaria.parameter.client.ParameterDescriptor;
import br.com.meldaria.parameter.client.ParameterEngineException;
import br.com.meldaria.parameter.client.ParameterManager;
import br.com.meldaria.parameter.client.ParameterManagerFactory;
import br.com.meldaria.parameter.client.ParameterType;
import br.com.meldaria.parameter.xml.ParameterElement;
import br.com.meldaria.parameter.xml.ParameterTabElement;
import br.com.meldaria.parameter.xml.ParametersElement;

import com.meldaria.util.ClasspathUtils;
import com.meldaria.util.StringUtils;
import com.meldaria.util.xml.AbstractXMLElement;
import com.meldaria.util.xml.SimpleSAXParser;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParameterManagerImpl implements ParameterManager {
  private AbstractXMLElement xmlRoot;
  /**
   * Keys are ParameterKey(name, owner). The map is synchronized so concurrent getParameter calls
   * can read and fill it without holding this object's lock.
   */
  private Map parameterCache = Collections.synchronizedMap(new HashMap());
  private Object initializationMutex;
  private ParameterDataSource dataSource;
  /**
   * SimpleDateFormat is not thread-safe, so buildValuefromDefault locks it around each parse;
   * default dates use day/month/year order.
   */
  private SimpleDateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy");

  private boolean initialized;

  public ParameterManagerImpl() {
    initializationMutex = new Object();
  }

  public synchronized void clearCache() throws ParameterEngineException {
    parameterCache.clear();
  }

  public String getGroupName() {
    return (((ParametersElement) xmlRoot).getGroupName());
  }

  public Object getParameter(String name, int user) throws ParameterEngineException {
    Object value = null;

    try {
      synchronized (initializationMutex) {
        // Only the first successful call runs initializeParameters. If it throws, initialized
        // stays false and the next lookup tries again.
        if (!initialized) {
          initializeParameters();
        }
      }

      //Verifica se o parâmetro está em cache
      ParameterKey hashKey = new ParameterKey(name, user);
      value = parameterCache.get(hashKey);
      // A cached null is indistinguishable from a miss, so a parameter that resolves to null is
      // resolved again on every call.
      if (value != null) {
        return (value);
      }
      ParameterElement parameter = (ParameterElement) xmlRoot.getChildByName("parameter", name);
      if (parameter != null) {
        //Se o parâmetro não é transiente, busca valor da fonte de dados
        if (!parameter.isTransient()) {
          value = getParameterValue(parameter, getParameterValueFromDataSource(user, parameter));
        } else {
          // Transient parameters never reach the data source; for example, a NUMBER default "10.5"
          // becomes BigDecimal 10.5.
          value = buildValuefromDefault(parameter.getType(), parameter.getDefaultValue());
        }

        //Se o parâmetro é cacheável, armazena resultado no cache
        if (parameter.isCacheable()) {
          parameterCache.put(hashKey, value);
        }
      } else {
        // A dotted name must be defined, so it fails here. An undotted unknown name goes straight
        // to the data source with type UNKNOWN, and the result is neither converted nor cached.
        if (name.contains(".")) {
          throw new ParameterEngineException("Parâmetro " +  name + " não existe na definição de parâmetros");
        } else {
          //Obtem valor do parâmetro diretamente na fonte de dados
          return (getDataSource().getParameter(name, ParameterType.UNKNOWN, user));
        }
      }
    } catch (Exception e) {
      // ParameterEngineException passes through unchanged; anything else is wrapped once.
      if (e instanceof ParameterEngineException) {
        throw (ParameterEngineException) e;
      } else {
        throw new ParameterEngineException(e);
      }
    }
    return (value);
  }

  private Object getParameterValueFromDataSource(int user, ParameterElement parameter) {
    ParameterDataSource datasource = getDataSource();
    // Extendable data sources also receive the parameter's isExtendableFromSup flag, while others
    // get the three-argument lookup. Both query by the definition's key, not its name.
    if (datasource instanceof ExtendableParameterDataSource) {
      return ((ExtendableParameterDataSource) datasource).getParameter(parameter.getKey(), parameter.getType(), user, parameter.isExtendableFromSup());
    } else {
      return getDataSource().getParameter(parameter.getKey(), parameter.getType(), user);
    }
  }

  public Object getParameter(String name) throws ParameterEngineException {
    // Owner 0 is the same owner that initializeParameters pre-caches global parameters under.
    return (getParameter(name, 0));
  }

  public Collection getParameterDescriptors() throws ParameterEngineException {
    return (this.getParameterDescriptors(null));
  }

  /**
   * A null module includes every parameter. Each value is resolved with getParameter for owner 0,
   * so listing can trigger initialization and data source reads, and one failure aborts the whole
   * listing.
   */
  public Collection getParameterDescriptors(String module) throws ParameterEngineException {
    try {
      Collection result = new ArrayList();
      Iterator ite = xmlRoot.getChildByName("parameter").iterator();
      while (ite.hasNext()) {
        ParameterElement elem = (ParameterElement) ite.next();
        boolean addIt = true;
        if (module != null) {
          addIt = module.equals(elem.getModule());
        }
        if (addIt) {
          result.add(new ParameterDescriptor(elem, getParameter(elem.getName())));
        }
      }
      return (result);
    } catch (Exception e) {
      ParameterEngineException error = new ParameterEngineException(e.getMessage());
      error.initCause(e);
      throw error;
    }
  }

  /**
   * @see br.com.meldaria.parameter.client.ParameterManager#getParameters()
   */
  public Collection getParameters() throws ParameterEngineException {
    // This does not trigger initializeParameters, so parameters appended from an appendFrom group
    // appear only after the first lookup.
    return (xmlRoot.getChildByName("parameter"));
  }

  public void loadConfiguration(InputStream parametersDefinition) throws ParameterEngineException {
    // Clearing the cache drops values resolved under a previously loaded definition.
    parameterCache.clear();
    SimpleSAXParser parser = new SimpleSAXParser();
    parser.registryXMLElementClass("parameters", ParametersElement.class);
    parser.registryXMLElementClass("parameter", ParameterElement.class);
    parser.registryXMLElementClass("tab", ParameterTabElement.class, false);

    try {
      parser.parse(parametersDefinition);
      xmlRoot = parser.getRoot();
    } catch (Exception e) {
      if (e instanceof ParameterEngineException) {
        throw (ParameterEngineException) e;
      } else {
        throw new ParameterEngineException(e);
      }
    }
  }

  private Object buildValuefromDefault(int type, String defaultValue) throws Exception  {
    Object result = null;
    if (defaultValue != null) {
      // INTEGER and LIST defaults become BigDecimal just like NUMBER, so "3" gives BigDecimal 3. A
      // BOOLEAN default is true only for "true" in any letter case. UNKNOWN, any other code, or a
      // null default gives null.
      switch(type) {
        case ParameterType.INTEGER:
        case ParameterType.LIST:
        case ParameterType.NUMBER:
          result = new BigDecimal(defaultValue);
          break;
        case ParameterType.STRING:
          result = defaultValue;
          break;
        case ParameterType.BOOLEAN:
          result = Boolean.valueOf(defaultValue);
          break;
        case ParameterType.DATE:
          synchronized (dtFormat) {
            result = new Timestamp(dtFormat.parse(defaultValue).getTime());
          }
          break;
      }
    }
    return result;
  }

  private ParameterDataSource getDataSource() {
    // The class is loaded through the context class loader on first use and kept for the life of
    // this manager. A missing class, a failed instantiation or a failed cast becomes
    // IllegalArgumentException.
    String dataSourceName = ((ParametersElement) xmlRoot).getDataSourceName();

    if (dataSource == null) {
      try {
        dataSource = (ParameterDataSource)
            ClasspathUtils.getClassFromContextClassLoader(dataSourceName).newInstance();
      } catch (Exception e) {
        IllegalArgumentException error =
            new IllegalArgumentException("ParameterDataSource inválido:" + dataSourceName);
        error.initCause(e);
        throw error;
      }
    }

    return dataSource;
  }

  private Object getParameterValue(ParameterElement parameter, Object value)
      throws Exception {
    Object result = null;

    int type = parameter.getType();
    String defaultValue = parameter.getDefaultValue();

    // This branch covers calls from initializeParameters, which pass null for transient
    // parameters.
    if (parameter.isTransient()) {
      result = buildValuefromDefault(type, defaultValue);
    }
    else {

      //Se o valor do parâmetro é nulo
      if (value == null) {
        //Se o parâmetro for requerido, lança exceção
        if (parameter.isRequired()) {
          throw new ParameterEngineException(
              "Parâmetro persistente requerido '" + parameter + "' não encontrado.");
        }
        //Caso contrário usa o valor padrão
        result = buildValuefromDefault(type, defaultValue);
      }
      //Se o parâmetro é booleano converte para valor lógico os valores S/N
      else if (type == ParameterType.BOOLEAN) {
        // Data source booleans arrive as strings: "S" or "s" gives true, and any other string
        // gives false.
        result = new Boolean( ( (String) value).equalsIgnoreCase("S"));
      }
      //Caso contrário mantém o parâmetro original
      else {
        result = value;
      }
    }

    return result;
  }

  private void initializeParameters() throws Exception {
    // appendFrom names another registered group whose parameter elements are added to this
    // definition, so that group must be loaded before the first lookup here;
    // ParameterManagerFactory throws if it is not registered.
    String appendFrom = ((ParametersElement) xmlRoot).getAppendFrom();
    appendFrom = StringUtils.getEmptyAsNull(appendFrom);
    if (appendFrom != null) {
      ParameterManagerFactory parameterFactory = ParameterManagerFactory.getInstance();
      ParameterManager parent = parameterFactory.getParameterManager(appendFrom);
      if (parent == null) {
        throw new IllegalArgumentException(
            "Impossível importar parâmetros, ParameterManager não existe: " +
            appendFrom);
      }

      // The parent's xmlRoot is read directly, so the parent must be a ParameterManagerImpl.
      Collection paramsToAdd = ( (ParameterManagerImpl) parent).xmlRoot.
          getChildByName("parameter");
      Iterator ite = paramsToAdd.iterator();
      while (ite.hasNext()) {
        xmlRoot.addChild( (AbstractXMLElement) ite.next(), "parameter");
      }
    }

    Collection parameterList = xmlRoot.getChildByName("parameter");

    if (parameterList == null || parameterList.size() == 0) {
      throw new ParameterEngineException("Definição de parâmetros vazia.");
    }
    Iterator ite = parameterList.iterator();
    while (ite.hasNext()) {
      ParameterElement parameter = (ParameterElement) ite.next();
      Object value = null;
      // Only global parameters are resolved eagerly, for owner 0, and always through the
      // three-argument lookup even for extendable data sources. A required global parameter with
      // no stored value makes initialization fail.
      if (parameter.isGlobal()) {
        if (!parameter.isTransient()) {
          value = getDataSource().getParameter(parameter.getKey(), parameter.getType(), 0);
        }
        value = getParameterValue(parameter, value);
        if (parameter.isCacheable()) {
          ParameterKey hashKey = new ParameterKey(parameter.getName(), 0);
          parameterCache.put(hashKey, value);
        }
      }
    }
    // Set last, so a failure anywhere above leaves the manager uninitialized.
    initialized = true;
  }

}
