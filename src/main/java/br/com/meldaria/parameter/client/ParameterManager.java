/*
 * Contract for one named group of parameters: load its XML definition, then look values up by name
 * and optional owner. It can also list definitions or descriptors, optionally by module, and drop
 * cached values.
 */
package br.com.meldaria.parameter.client;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;

public interface ParameterManager extends Serializable {
  public Object getParameter(String paramName, int owner) throws ParameterEngineException;

  public Object getParameter(String paramName) throws ParameterEngineException;

  public void loadConfiguration(InputStream parametersDefinition) throws ParameterEngineException;

  public void clearCache() throws ParameterEngineException;

  public String getGroupName();

  public Collection getParameterDescriptors() throws ParameterEngineException;

  public Collection getParameterDescriptors(String module) throws ParameterEngineException;

  public Collection getParameters() throws ParameterEngineException;

}
