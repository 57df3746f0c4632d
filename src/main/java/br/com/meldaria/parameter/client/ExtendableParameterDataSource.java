/*
 * Data source variant whose lookup also receives a per-parameter boolean flag.
 */
package br.com.meldaria.parameter.client;

public interface ExtendableParameterDataSource extends ParameterDataSource {
  public Object getParameter(String name, int type, int user, boolean extendableFromSup);
}
