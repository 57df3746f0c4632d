/*
 * Static helpers that parse a text parameter into numeric collections. One returns a list of
 * BigDecimal values split on line breaks, commas or semicolons; the other returns a map built from
 * "key=value" lines.
 */
package br.com.meldaria.parameter.client;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ListBuilder {

  /**
   * Builds a list of numbers from a value separated by line breaks, commas or semicolons.
   */
  static public List buildNumericListFromParameter(String parameter) {
    List result = new ArrayList();
    if (parameter != null) {
      // CRLF, a lone CR, LF, comma and semicolon all act as separators, so "1, 2;" followed by a
      // newline and "3" gives pieces for 1, 2 and 3.
      String[] list = parameter.split("\\r\\n?|[\\n,;]");
      for (int i = 0; i < list.length; i++) {
        String element = list[i];
        element = StringUtils.getEmptyAsNull(element);
        if (element != null) {
          // Pieces that getEmptyAsNull maps to null are skipped; any other non-numeric piece makes
          // the BigDecimal constructor throw NumberFormatException.
          BigDecimal num = new BigDecimal(element.trim());
          result.add(num);
        }
      }

    }
    return result;
  }

  /**
   * Builds a map of numbers from "key=value" lines.
   */
  static public Map<BigDecimal, BigDecimal> buildNumericMapFromParameter(String text) {
    Map<BigDecimal, BigDecimal> result = new HashMap<BigDecimal, BigDecimal>();
    if (text != null) {
      text = StringUtils.replaceString(text, "\r", "");
      StringTokenizer tokenizer = new StringTokenizer(text, "\n");
      while (tokenizer.hasMoreTokens()) {
        String elem = tokenizer.nextToken().trim();
        int index = elem.indexOf('=');
        // Lines without '=' are skipped. The split is at the first '=', so "3=4" maps 3 to 4, and
        // a repeated key keeps the last value read.
        if (index > -1) {
          BigDecimal pk = new BigDecimal(elem.substring(0, index).trim());
          BigDecimal value = new BigDecimal(elem.substring(index + 1).trim());
          result.put(pk, value);
        }
      }
    }
    return result;
  }
}
