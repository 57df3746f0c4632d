/*
 * Tests ParameterManagerImpl loaded from /test/geral-params.xml, with TestDataSource holding
 * values under "KEY/owner" and logging each lookup. The tests check type conversion, defaults,
 * owners, caching, descriptor listing, concurrent reads of a date default, and rejection of bad
 * definitions.
 */
package br.com.meldaria.parameter.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.meldaria.parameter.client.ParameterDescriptor;
import br.com.meldaria.parameter.client.ParameterEngineException;
import br.com.meldaria.parameter.client.ParameterManager;
import br.com.meldaria.parameter.client.TestDataSource;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ParameterManagerImplTest {
  /**
   * A new manager is built before each test, so cache state never carries over.
   */
  private ParameterManager manager;

  @Before
  public void loadGroup() throws Exception {
    // TestDataSource's maps are static and shared with other test classes, so they are reset
    // before each test.
    TestDataSource.VALUES.clear();
    TestDataSource.CALLS.clear();
    TestDataSource.VALUES.put("LIMITE/0", new BigDecimal(25));
    TestDataSource.VALUES.put("TAXA/0", new BigDecimal("1.5"));
    TestDataSource.VALUES.put("ATIVO/0", "S");
    TestDataSource.VALUES.put("NOME/7", "Loja Norte");
    manager = new ParameterManagerImpl();
    manager.loadConfiguration(getClass().getResourceAsStream("/test/geral-params.xml"));
  }

  @Test
  public void readsTypedValuesDefaultsAndOwners() throws Exception {
    assertEquals("geral", manager.getGroupName());
    assertEquals(new BigDecimal(25), manager.getParameter("geral.limite"));
    assertEquals(new BigDecimal("1.5"), manager.getParameter("geral.taxa"));
    // The stored "S" comes back as Boolean.TRUE; numbers come back as BigDecimal.
    assertEquals(Boolean.TRUE, manager.getParameter("geral.ativo"));
    // The expected date default is 15/03/2024 parsed as dd/MM/yyyy, at midnight local time.
    Timestamp inicio = new Timestamp(new SimpleDateFormat("dd/MM/yyyy").parse("15/03/2024").getTime());
    assertEquals(inicio, manager.getParameter("geral.inicio"));
    assertEquals("1.0", manager.getParameter("geral.versao"));
    // "1.0" is returned without any VERSAO lookup reaching the data source.
    assertFalse(TestDataSource.CALLS.toString().contains("VERSAO"));

    assertEquals("Loja Norte", manager.getParameter("geral.nome", 7));
    // Reads with an owner go through the extendable overload with false.
    assertTrue(TestDataSource.CALLS.contains("NOME/7/false"));
    // With no NOME/0 value the owner-0 read fails, and the message names the key NOME.
    expectError("geral.nome", "NOME");

    TestDataSource.VALUES.put("AVULSO/0", "x");
    // A name the group does not declare is looked up as a key as it stands, here AVULSO/0.
    assertEquals("x", manager.getParameter("AVULSO"));
    expectError("geral.inexistente", "geral.inexistente");
  }

  @Test
  public void keepsCachedValuesUntilClearCache() throws Exception {
    assertEquals(new BigDecimal(25), manager.getParameter("geral.limite"));
    TestDataSource.VALUES.put("LIMITE/0", new BigDecimal(30));
    // The second read returns the cached 25 despite the new value.
    assertEquals(new BigDecimal(25), manager.getParameter("geral.limite"));
    manager.clearCache();
    assertEquals(new BigDecimal(30), manager.getParameter("geral.limite"));
  }

  @Test
  public void listsDescriptorsWithCurrentValues() throws Exception {
    // Needed because the descriptors carry current values, and the owner-0 read of geral.nome
    // fails without NOME/0.
    TestDataSource.VALUES.put("NOME/0", "Matriz");
    assertEquals(6, manager.getParameterDescriptors().size());
    // Filtering by "vendas" leaves only geral.limite.
    Collection vendas = manager.getParameterDescriptors("vendas");
    assertEquals(1, vendas.size());
    ParameterDescriptor descriptor = (ParameterDescriptor) vendas.iterator().next();
    assertEquals("geral.limite", descriptor.getParameterElement().getName());
    assertEquals(new BigDecimal(25), descriptor.getCurrentValue());
  }

  @Test
  public void readsDateDefaultsFromManyThreads() throws Exception {
    final ParameterManager dates = new ParameterManagerImpl();
    // The parameter is transient and not cacheable, so each getParameter converts the default
    // again.
    dates.loadConfiguration(new ByteArrayInputStream(group("<parameter name=\"d\" key=\"D\" type=\"date\" required=\"false\" transient=\"true\" cacheable=\"false\" default=\"15/03/2024\"/>").getBytes()));
    final Object expected = dates.getParameter("d");
    final List errors = Collections.synchronizedList(new ArrayList());
    Thread[] threads = new Thread[4];
    for (int i = 0; i < threads.length; i++) {
      threads[i] = new Thread() {
        public void run() {
          try {
            // Four threads each make 2000 reads; any value unequal to the first result, or any
            // exception, is collected.
            for (int j = 0; j < 2000; j++) {
              Object value = dates.getParameter("d");
              if (!expected.equals(value)) {
                errors.add(value);
              }
            }
          } catch (Exception e) {
            errors.add(e);
          }
        }
      };
      threads[i].start();
    }
    for (int i = 0; i < threads.length; i++) {
      threads[i].join();
    }
    // Comparing with "[]" shows the offending values in the failure message.
    assertEquals("[]", errors.toString());
  }

  @Test
  public void rejectsBadDefinitions() throws Exception {
    // A group without data-source must fail with a message naming that attribute.
    expectDefinitionError("<parameters group-name=\"x\"/>", "data-source");
    // An unknown ui-type fails with a message naming it.
    expectDefinitionError(group("<parameter name=\"a\" key=\"A\" type=\"string\" required=\"true\" ui-type=\"slider\"/>"), "slider");
    // A default that cannot be converted to integer fails with a message containing "convertido".
    expectDefinitionError(group("<parameter name=\"a\" key=\"A\" type=\"integer\" required=\"true\" default=\"dez\"/>"), "convertido");
    // An unknown child tag fails with a message naming it.
    expectDefinitionError(group("<item/>"), "item");
  }

  /**
   * Wraps one parameter element in group "x" read through TestDataSource.
   */
  private String group(String parameter) {
    return "<parameters group-name=\"x\" data-source=\"" + TestDataSource.class.getName() + "\">" + parameter + "</parameters>";
  }

  private void expectError(String name, String inMessage) {
    try {
      manager.getParameter(name);
      // fail throws an AssertionError, which the catch below does not take, so a missing exception
      // fails the test.
      fail(name);
    } catch (ParameterEngineException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(inMessage));
    }
  }

  private void expectDefinitionError(String xml, String inMessage) {
    try {
      new ParameterManagerImpl().loadConfiguration(new ByteArrayInputStream(xml.getBytes()));
      fail(xml);
    } catch (ParameterEngineException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(inMessage));
    }
  }
}
