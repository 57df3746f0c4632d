/*
 * Management interface JBoss exposes for ParameterEngine: descriptor paths, lifecycle and cache
 * invalidation.
 */
package br.com.meldaria.parameter.mbean;

public interface ParameterEngineMBean  {

  public void setDescriptorName(String descriptorName) ;

  public void start() throws Exception;

  public void stop() throws Exception;

  public void invalidateCache() throws Exception;

}
