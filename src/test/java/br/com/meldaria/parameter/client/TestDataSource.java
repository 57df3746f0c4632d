package br.com.meldaria.parameter.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application's data source in the tests: values by "KEY/owner", and every call it gets.
 */
public class TestDataSource implements ExtendableParameterDataSource {
  public static final Map VALUES = new HashMap();
  /**
   * Tests assert on these calls; both maps are static, so tests clear them before use.
   */
  public static final List CALLS = new ArrayList();

  public Object getParameter(String paramName, int type, int owner) {
    CALLS.add(paramName + "/" + owner);
    return VALUES.get(paramName + "/" + owner);
  }

  /**
   * The flag is recorded but does not change the value: the same "KEY/owner" entry is read as by
   * the plain call.
   */
  public Object getParameter(String name, int type, int user, boolean extendableFromSup) {
    CALLS.add(name + "/" + user + "/" + extendableFromSup);
    return VALUES.get(name + "/" + user);
  }
}
