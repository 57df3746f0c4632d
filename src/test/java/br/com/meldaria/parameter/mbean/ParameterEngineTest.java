/*
 * Tests the ParameterEngine MBean end to end through JBossHostExample. Groups from the configured
 * descriptors and from the deployed jar must be readable, values must stay cached until the
 * invalidateCache operation, and after stop the factory must refuse groups.
 */
package br.com.meldaria.parameter.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.com.meldaria.parameter.client.ParameterEngineException;
import br.com.meldaria.parameter.client.ParameterManagerFactory;
import br.com.meldaria.parameter.example.ExampleDataSource;
import br.com.meldaria.parameter.example.JBossHostExample;

import java.math.BigDecimal;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Test;

public class ParameterEngineTest {

  @Test
  public void startsLoadsDeployedGroupsAndStops() throws Exception {
    MBeanServer server = JBossHostExample.startEngine();
    try {
      JBossHostExample.deployEjbJar(server);
      ParameterManagerFactory factory = ParameterManagerFactory.getInstance();
      // Owner 7 values come from the ".7" keys in valores.properties.
      assertEquals("Loja Norte", factory.getParameterManager("loja").getParameter("loja.nome", 7));
      assertEquals(new BigDecimal("2.5"), factory.getParameterManager("financeiro").getParameter("financeiro.taxa-juros"));
      assertEquals(new BigDecimal(3), factory.getParameterManager("pedidos").getParameter("pedidos.prazo-entrega", 7));

      ObjectName engine = new ObjectName(JBossHostExample.ENGINE);
      // Changing the backing property alone must not change the cached 2.5.
      ExampleDataSource.VALUES.setProperty("TAXA_JUROS.0", "3.1");
      assertEquals(new BigDecimal("2.5"), factory.getParameterManager("financeiro").getParameter("financeiro.taxa-juros"));
      server.invoke(engine, "invalidateCache", null, null);
      // After invalidateCache the same read picks up 3.1.
      assertEquals(new BigDecimal("3.1"), factory.getParameterManager("financeiro").getParameter("financeiro.taxa-juros"));

      server.invoke(engine, "stop", null, null);
      try {
        // Once the engine is stopped, asking for any group must raise ParameterEngineException.
        ParameterManagerFactory.getInstance().getParameterManager("loja");
        fail();
      } catch (ParameterEngineException expected) {
      }
    } finally {
      // In finally, so a failed assertion does not leave the server registered in
      // MBeanServerFactory for later tests.
      MBeanServerFactory.releaseMBeanServer(server);
    }
  }
}
