package com.meldaria.util;

public class StringUtils {

  /**
   * Returns null for null or blank text, else the text itself.
   */
  static public String getEmptyAsNull(String text) {
    // Whitespace-only text such as "  " also counts as blank.
    if (text == null || text.trim().length() == 0) {
      return null;
    }
    return text;
  }

  /**
   * Replaces every occurrence of 'from' in the text by 'to', literally.
   */
  static public String replaceString(String text, String from, String to) {
    // Not a pattern: with from "." only literal dots are replaced.
    return text.replace(from, to);
  }
}
