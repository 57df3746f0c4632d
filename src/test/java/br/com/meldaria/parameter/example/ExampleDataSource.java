/*
 * Serves the example application's parameter values from example/valores.properties, loaded once
 * when the class initialises, with keys of the form "KEY.owner".
 */
package br.com.meldaria.parameter.example;

import br.com.meldaria.parameter.client.ParameterDataSource;
import br.com.meldaria.parameter.client.ParameterType;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Properties;

/**
 * The example application's data source: looks values up in example/valores.properties, a key per owner.
 */
public class ExampleDataSource implements ParameterDataSource {
  /**
   * Public and mutable so a test can change a value while the engine runs, as ParameterEngineTest
   * does with TAXA_JUROS.0.
   */
  public static final Properties VALUES = new Properties();

  static {
    try (InputStream in = ExampleDataSource.class.getResourceAsStream("/example/valores.properties")) {
      VALUES.load(in);
    } catch (IOException e) {
      // A read error makes class initialisation fail.
      throw new IllegalStateException(e);
    }
  }

  public Object getParameter(String paramName, int type, int owner) {
    String value = VALUES.getProperty(paramName + "." + owner);
    // Only INTEGER and NUMBER values become BigDecimal, e.g. "3" under PRAZO_ENTREGA.7 gives 3.
    // Other types return the raw string, a missing key returns null, and non-numeric text throws
    // NumberFormatException.
    if (value != null && (type == ParameterType.INTEGER || type == ParameterType.NUMBER)) {
      return new BigDecimal(value);
    }
    return value;
  }
}
