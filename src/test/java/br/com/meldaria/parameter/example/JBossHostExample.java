/*
 * Hosts the ParameterEngine MBean in a local MBean server and feeds it the way JBoss would, then
 * reads parameters through ParameterManagerFactory. startEngine must run first: it registers a
 * notification broadcaster under the EJB deployer's object name, then registers, configures and
 * starts the engine. deployEjbJar writes a temporary jar that defines the "pedidos" group and
 * announces it with a SubDeployer start notification. main reads a fixed set of values for owners
 * 0 and 7, then invalidates the engine's cache and stops it.
 */
package br.com.meldaria.parameter.example;

import br.com.meldaria.parameter.client.ParameterManager;
import br.com.meldaria.parameter.client.ParameterManagerFactory;
import br.com.meldaria.parameter.mbean.ParameterEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.jboss.deployment.DeploymentInfo;

/**
 * Plays JBoss's part for the ParameterEngine service: the MBean server, the EJB deployer and one EJB jar.
 */
public class JBossHostExample {
  public static final String ENGINE = "jboss:service=ParameterEngine";
  public static final String DEPLOYER = "jboss.ejb:service=EJBDeployer";
  /**
   * Set by startEngine and used by deployEjbJar to send its notification, so deployEjbJar needs
   * startEngine to have run first.
   */
  private static Deployer deployer;

  /**
   * Stand-in for JBoss's EJB deployer: it only broadcasts the notifications the real one sends.
   */
  public static class Deployer extends NotificationBroadcasterSupport implements DeployerMBean {
  }

  /**
   * Empty management interface; a standard MBean needs an interface named after its class plus
   * "MBean".
   */
  public interface DeployerMBean {
  }

  public static MBeanServer startEngine() throws Exception {
    // MBeanServerFactory keeps a reference to the created server, which is why ParameterEngineTest
    // releases it.
    MBeanServer server = MBeanServerFactory.createMBeanServer("jboss");
    deployer = new Deployer();
    // The deployer is registered before the engine, so it is already on the server when start
    // runs.
    server.registerMBean(deployer, new ObjectName(DEPLOYER));
    ObjectName engine = new ObjectName(ENGINE);
    server.registerMBean(new ParameterEngine(), engine);
    // Two descriptor resources in one attribute, separated by ";".
    server.setAttribute(engine, new Attribute("DescriptorName", "example/loja-params.xml;example/financeiro-params.xml"));
    // Null parameters and signature invoke the no-argument start operation.
    server.invoke(engine, "start", null, null);
    return server;
  }

  /**
   * Deploys an EJB jar whose META-INF/param-cfg.xml lists the "pedidos" group.
   */
  public static void deployEjbJar(MBeanServer server) throws Exception {
    File jar = File.createTempFile("pedidos-ejb", ".jar");
    // The temporary jar is removed when the JVM exits.
    jar.deleteOnExit();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new JarEntry("META-INF/param-cfg.xml"));
      // The jar's param-cfg.xml points at a group file inside the same jar.
      out.write("<param-cfg><group location=\"pedidos/pedidos-params.xml\"/></param-cfg>".getBytes("UTF-8"));
      out.putNextEntry(new JarEntry("pedidos/pedidos-params.xml"));
      // The group reads through ExampleDataSource and appends "loja", so loja parameters can also
      // be read through "pedidos".
      out.write(("<parameters group-name=\"pedidos\" data-source=\"" + ExampleDataSource.class.getName() + "\" append-from=\"loja\">"
          + "<parameter name=\"pedidos.prazo-entrega\" key=\"PRAZO_ENTREGA\" type=\"integer\" required=\"true\" global=\"false\"/>"
          + "</parameters>").getBytes("UTF-8"));
    }
    URL jarUrl = jar.toURI().toURL();
    Thread thread = Thread.currentThread();
    ClassLoader previous = thread.getContextClassLoader();
    // A class loader that sees the jar becomes the context loader, with the previous one as parent
    // so everything else still resolves. NotificationBroadcasterSupport delivers to listeners in
    // the sending thread by default, so context-loader lookups such as ClasspathUtils' find the
    // jar's entries. The finally restores the old loader even if sending throws.
    thread.setContextClassLoader(new URLClassLoader(new URL[] {jarUrl}, previous));
    try {
      // Typed as JBoss's SubDeployer start event, with the deployer's name as source and sequence
      // number 1.
      Notification notification = new Notification("org.jboss.deployment.SubDeployer.start", new ObjectName(DEPLOYER), 1);
      // The DeploymentInfo carries the jar's URL and the server, with no parent deployment.
      notification.setUserData(new DeploymentInfo(jarUrl, null, server));
      deployer.sendNotification(notification);
    } finally {
      thread.setContextClassLoader(previous);
    }
  }

  public static void main(String[] args) throws Exception {
    MBeanServer server = startEngine();
    deployEjbJar(server);
    ParameterManagerFactory factory = ParameterManagerFactory.getInstance();
    String[][] reads = {{"loja", "loja.nome"}, {"loja", "loja.ativa"}, {"loja", "loja.limite-pedidos"},
        {"financeiro", "financeiro.taxa-juros"}, {"financeiro", "financeiro.fechamento"},
        {"pedidos", "pedidos.prazo-entrega"}, {"pedidos", "loja.nome"}};
    // Every read is made for owner 0 and again for owner 7.
    for (int owner : new int[] {0, 7}) {
      for (String[] read : reads) {
        ParameterManager manager = factory.getParameterManager(read[0]);
        // The last read asks the "pedidos" manager for a loja parameter, relying on
        // append-from="loja".
        System.out.println(read[0] + " / " + read[1] + " / dono " + owner + " = " + manager.getParameter(read[1], owner));
      }
    }
    ObjectName engine = new ObjectName(ENGINE);
    // The cache is invalidated and then the engine stopped, the same operations
    // ParameterEngineTest calls.
    server.invoke(engine, "invalidateCache", null, null);
    server.invoke(engine, "stop", null, null);
  }
}
