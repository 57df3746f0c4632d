/*
 * Integer codes for parameter value types, passed to data sources and used to choose how defaults
 * are converted.
 */
package br.com.meldaria.parameter.client;

import java.io.Serializable;

public interface ParameterType  extends Serializable{
  public static final int INTEGER   = 0;
  public static final int NUMBER    = 1;
  public static final int STRING    = 2;
  public static final int DATE      = 3;
  public static final int BOOLEAN   = 4;
  public static final int UNKNOWN   = 5;
  public static final int LIST      = 6;
}
