/*
 * Loads parameter groups into ParameterManagerFactory from XML descriptors and also runs as a
 * JBoss MBean. Groups come from three sources: META-INF/param-cfg.xml resources on the classpath
 * through the static initialize, semicolon-separated resource paths set through setDescriptorName
 * and read in start, and META-INF/param-cfg.xml inside EJB jars deployed later, picked up by a
 * notification listener registered in start. Each group element names a location resource that a
 * new ParameterManagerImpl parses and registers under its group name. The static singleton records
 * whether initialization already happened: the constructor sets it and stop clears it.
 */
package br.com.meldaria.parameter.mbean;

import br.com.meldaria.parameter.client.ParameterManagerFactory;

import com.meldaria.util.ClasspathUtils;

import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.jboss.deployment.DeploymentInfo;
import org.jboss.mx.util.MBeanServerLocator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ParameterEngine implements ParameterEngineMBean {
  private String descriptorName;
  private static ParameterEngine singleton;
  private ObjectName ejbDeployerName;
  private EJBModuleCreatedListener ejbModuleCreatedListener;
  private EJBModuleCreatedFilter ejbModuleCreatedFilter;

  public ParameterEngine() {
    // Any construction, including the one done by the MBean container, sets the static singleton,
    // after which initialize does nothing.
    singleton = this;
  }

  static public void initialize() {
    try {
      // Repeated or nested calls, such as the one from ParameterManagerFactory.getInstance, return
      // here without loading again.
      if (singleton != null) {
        return;
      }

      new ParameterEngine();
      singleton.loadParameterGroupsByClassPath();
    }
    catch (Exception e) {
      // The cause is attached, and the error propagates out of ParameterManagerFactory.getInstance
      // to whoever first asked for the factory.
      IllegalStateException error = new IllegalStateException("Erro ao iniciar ParameterEngine");
      error.initCause(e);
      throw error;
    }
  }

  public void setDescriptorName(String descriptorName) {
    this.descriptorName = descriptorName;
  }

  public void invalidateCache() throws Exception {
    ParameterManagerFactory factory = ParameterManagerFactory.getInstance();
    factory.clearAllCaches();
  }

  public void start() {
    try {
      log("Inicializando...");
      MBeanServer mbeanServer = MBeanServerLocator.locateJBoss();
      ejbDeployerName = new ObjectName("jboss.ejb:service=EJBDeployer");
      ejbModuleCreatedListener = new EJBModuleCreatedListener();
      ejbModuleCreatedFilter = new EJBModuleCreatedFilter();
      // The deployment listener is registered before the configured descriptors are loaded.
      mbeanServer.addNotificationListener(ejbDeployerName, ejbModuleCreatedListener, ejbModuleCreatedFilter, null);
      // descriptorName stays null unless setDescriptorName ran before start. Each ';' token is
      // loaded on its own, so one bad path is logged and the rest still load.
      if (descriptorName != null) {
        StringTokenizer tokenizer = new StringTokenizer(descriptorName, ";");
        // Because the constructor already set singleton, the factory's call to initialize returns
        // at once here, so the classpath param-cfg.xml scan does not run on this path.
        ParameterManagerFactory parameterFactory = ParameterManagerFactory.getInstance();
        while (tokenizer.hasMoreTokens()) {
          String descriptorToken = tokenizer.nextToken();
          try {
            InputStream inStream = getStream(descriptorToken);
            log("Carregando grupo de parametros em '" + descriptorToken + "'...");
            parameterFactory.addParameterManager(inStream, ParameterManagerImpl.class);
            inStream.close();
          }
          catch (Exception e) {
            e.printStackTrace();
            log("Erro ao carregar grupo de parametros '" + descriptorToken + "'.");
          }
        }
      }
      log("Inicializado.");
    }
    catch (Exception e) {
      log("Erro na inicialização");
      e.printStackTrace();
    }
  }

  public void stop() throws Exception {
    log("Finalizando ...");
    try {
      // Clearing singleton first lets a later initialize run again; ParameterManagerFactory.stop
      // then drops the registered groups.
      singleton = null;
      MBeanServer mbeanServer = MBeanServerLocator.locateJBoss();
      mbeanServer.removeNotificationListener(ejbDeployerName, ejbModuleCreatedListener,
                                             ejbModuleCreatedFilter, null);
      ParameterManagerFactory.stop();
      log("Finalizado.");
    }
    catch (Exception e) {
      log("Erro ao finalizar");
      e.printStackTrace();
    }
  }

  private InputStream getStream(String path) throws Exception {
    // A missing resource throws, and the calling loader logs it and skips that group.
    InputStream in = ClasspathUtils.getFirtResourceInputStream(path);
    if (in == null) {
      throw new IllegalStateException("Arquivo de definição de parametros não encontrado: " +
          path);
    }
    return in;
  }

  private void loadParameterGroup(Element elem) {
    ParameterManagerFactory parameterFactory = ParameterManagerFactory.getInstance();
    String location = elem.getAttributeValue("location");
    try {
      InputStream inStream = getStream(location);
      log("Carregando grupo de parametros em '" + location + "'...");
      parameterFactory.addParameterManager(inStream, ParameterManagerImpl.class);
      inStream.close();
    }
    catch (Exception e) {
      e.printStackTrace();
      log("Erro ao carregar grupo de parametros '" + location + "'.");
    }
  }

  /**
   * Each matching resource is parsed with JDOM, and the root's direct group children are loaded in
   * document order. A parse error is not caught here, so it aborts initialize, while a failing
   * group is only logged by loadParameterGroup.
   */
  private void loadParameterGroupsByClassPath() throws Exception {
    List<InputStream> resourceInputStream = ClasspathUtils.getResourceInputStream("META-INF/param-cfg.xml");
    for (InputStream inputStream : resourceInputStream) {
      log("Lendo descritor de 'param-cfg.xml'");
      SAXBuilder saxBuilder = new SAXBuilder();
      Document japeCfg = saxBuilder.build(inputStream);
      inputStream.close();
      List groupList = japeCfg.getRootElement().getChildren("group");
      Iterator ite = groupList.iterator();
      while (ite.hasNext()) {
        loadParameterGroup((Element) ite.next());
      }
    }
  }

  private void log(String msg) {
    System.out.println("[ParameterManager] " + msg);
  }

  private class EJBModuleCreatedFilter implements NotificationFilter {
    public boolean isNotificationEnabled(Notification notification) {
      // Only SubDeployer start notifications pass, so the listener sees each module once it has
      // started.
      return notification.getType().equals("org.jboss.deployment.SubDeployer.start");
    }
  }

  /**
   * Loads the parameter groups declared in deployed EJB jars.
   */
  private class EJBModuleCreatedListener implements NotificationListener {
    public void handleNotification(Notification notification, Object handBack) {
      try {
        DeploymentInfo info = (DeploymentInfo) notification.getUserData();
        // Only deployments whose URL file ends in ".jar" are inspected; the "jar:...!/" URL opens
        // the archive root so the descriptor entry can be looked up.
        if (info.url.getFile().endsWith(".jar")) {
          URL jarUrl = new URL("jar:" + info.url.toString() + "!/");
          JarURLConnection conn = (JarURLConnection)jarUrl.openConnection();
          JarFile jfile = conn.getJarFile();
          ZipEntry entry = jfile.getEntry("META-INF/param-cfg.xml");
          if (entry != null) {
            SAXBuilder saxBuilder = new SAXBuilder();
            Document japeCfg = saxBuilder.build(jfile.getInputStream(entry));
            List groupList = japeCfg.getRootElement().getChildren("group");
            Iterator ite = groupList.iterator();
            while (ite.hasNext()) {
              // Calls the enclosing engine's loader, so these groups go through the same factory
              // path as the others.
              loadParameterGroup((Element) ite.next());
            }
          }
        }
      }
      catch (Throwable e) {
        e.printStackTrace();
        // Any Throwable, including Errors, is printed and rethrown as IllegalStateException to the
        // code that sent the notification.
        IllegalStateException error = new IllegalStateException(e.getMessage());
        error.initCause(e);
        throw error;
      }
    }
  }

}
