/*
 * Backing store queried by name, type code and owner for a raw parameter value.
 */
package br.com.meldaria.parameter.client;

import java.io.Serializable;

public interface ParameterDataSource extends Serializable {
  public Object getParameter(String paramName, int type, int owner);
}
