/*
 * Checks how ListBuilder parses parameter text into a BigDecimal list and a BigDecimal map.
 */
package br.com.meldaria.parameter.client;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ListBuilderTest {

  @Test
  public void buildsNumericListsAndMaps() {
    // Commas, semicolons, CR LF and LF all separate entries, surrounding spaces are dropped, and
    // the blank line " " yields nothing, so five numbers come back.
    assertEquals(Arrays.asList(new BigDecimal(1), new BigDecimal(2), new BigDecimal("3.5"), new BigDecimal(4), new BigDecimal(5)),
        ListBuilder.buildNumericListFromParameter("1, 2;3.5\r\n4\n \n5"));
    Map expected = new HashMap();
    expected.put(new BigDecimal(1), new BigDecimal(10));
    expected.put(new BigDecimal(2), new BigDecimal(20));
    // Spaces around "=" are ignored and the line "sem valor", which has no "=", is skipped instead
    // of failing; BigDecimal equality counts scale, so keys and values must match exactly.
    assertEquals(expected, ListBuilder.buildNumericMapFromParameter("1=10\r\n 2 = 20\nsem valor\n"));
  }
}
