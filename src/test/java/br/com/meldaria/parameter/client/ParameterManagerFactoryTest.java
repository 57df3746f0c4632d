/*
 * Drives ParameterManagerFactory against the parameter groups it finds on the class path, with
 * TestDataSource supplying values keyed "KEY/owner".
 */
package br.com.meldaria.parameter.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

public class ParameterManagerFactoryTest {

  @Test
  public void loadsGroupsListedOnTheClassPath() throws Exception {
    // Owner 0 values, which getParameter reads when no owner is given.
    TestDataSource.VALUES.put("TAXA/0", new BigDecimal("1.5"));
    TestDataSource.VALUES.put("ATIVO/0", "N");
    TestDataSource.VALUES.put("DESCONTO/0", new BigDecimal("2"));
    ParameterManagerFactory factory = ParameterManagerFactory.getInstance();
    ParameterManager vendas = factory.getParameterManager("vendas");
    assertEquals("vendas", vendas.getGroupName());
    // its first read appends the parameters of "geral" while the descriptors are listed
    assertEquals(1, vendas.getParameterDescriptors().size());
    assertEquals(new BigDecimal("2"), vendas.getParameter("vendas.desconto"));
    // append-from="geral"
    assertEquals(new BigDecimal("1.5"), vendas.getParameter("geral.taxa"));
    // The stored "N" comes back as Boolean.FALSE.
    assertEquals(Boolean.FALSE, factory.getParameterManager("geral").getParameter("geral.ativo"));

    TestDataSource.VALUES.put("DESCONTO/0", new BigDecimal("3"));
    // The new DESCONTO value is expected only after the caches are cleared, and the vendas manager
    // fetched earlier sees it.
    factory.clearAllCaches();
    assertEquals(new BigDecimal("3"), vendas.getParameter("vendas.desconto"));
    try {
      // A group name the factory does not know must raise ParameterEngineException.
      factory.getParameterManager("inexistente");
      fail();
    } catch (ParameterEngineException expected) {
    }
  }
}
