/*
 * Process-wide registry of ParameterManager instances keyed by group name. getInstance creates the
 * single instance lazily and, on first use, calls ParameterEngine.initialize, which loads groups
 * declared on the classpath into this same instance through addParameterManager.
 * getInstanceWithoutInitialization skips that step. stop only drops the static reference, so a
 * later getInstance builds a fresh, empty registry.
 */
package br.com.meldaria.parameter.client;

import br.com.meldaria.parameter.mbean.ParameterEngine;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParameterManagerFactory {
  private Map parameterManagers = new HashMap();
  private static ParameterManagerFactory singleton;
  private boolean initialized = false;

  private ParameterManagerFactory() {
  }

  public static ParameterManagerFactory getInstance() {
    if (singleton == null) {
      singleton = createInstance();
    }

    if (!singleton.initialized) {
      synchronized (singleton) {
        if (!singleton.initialized) {
          // ParameterEngine.initialize calls getInstance again on this thread while loading
          // groups. The monitor is reentrant, and the engine's own singleton check makes that
          // nested call return at once, so the groups register into this instance.
          ParameterEngine.initialize();
          singleton.initialized = true;
        }
      }
    }
    return singleton;
  }

  static private synchronized ParameterManagerFactory createInstance() {
    if (singleton == null) {
      singleton = new ParameterManagerFactory();
    }
    return singleton;
  }

  public static ParameterManagerFactory getInstanceWithoutInitialization() {
    if (singleton == null) {
      singleton = createInstance();
    }
    return singleton;
  }

  public static void stop() {
    if (singleton != null) {
      singleton = null;
    }
  }

  public Map getParameterManager() throws ParameterEngineException {
    // Returns a copy of the name-to-manager map, so callers can't add or remove groups through it.
    return new HashMap(parameterManagers);
  }

  public ParameterManager getParameterManager(String groupName) throws ParameterEngineException {
    ParameterManager manager = (ParameterManager)parameterManagers.get(groupName);
    if (manager == null) {
      // Unknown names always throw; this method never returns null.
      throw new ParameterEngineException("ParameterManager não encontrado: " + groupName);
    }
    return manager;
  }

  public void addParameterManager(InputStream in, Class managerClass) throws Exception {
    // The class needs an accessible no-argument constructor. The group name is only known after
    // loadConfiguration parses the stream, and a group reusing an existing name replaces the
    // earlier manager.
    ParameterManager managerInstance = (ParameterManager)managerClass.newInstance();
    log("Adicionando ParameterGroup ...");
    managerInstance.loadConfiguration(in);
    String groupName = managerInstance.getGroupName();
    parameterManagers.put(groupName, managerInstance);
    log("ParameterGroup '"+groupName+"' pronto.");
  }

  public void clearAllCaches() {
    Iterator ite = parameterManagers.entrySet().iterator();
    while(ite.hasNext()) {
      ParameterManager manager = (ParameterManager)((Map.Entry) ite.next()).getValue();
      try {
        log("Limpando cache para '" + manager.getGroupName() + "'..." );
        manager.clearCache();
      }
      catch(Exception e) {
        log("Erro ao limpar cache para '" + manager.getGroupName() + "'..." );
      }
    }
  }

  private void log(String msg) {
    System.out.println("[ ParameterManagerFactory ] " + msg);
  }
}
