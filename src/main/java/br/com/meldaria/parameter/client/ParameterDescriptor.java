/*
 * Serializable pair of a parameter's definition element and the value it resolved to, built by
 * ParameterManagerImpl when it lists descriptors.
 */
package br.com.meldaria.parameter.client;

import br.com.meldaria.parameter.xml.ParameterElement;

import java.io.Serializable;

public class ParameterDescriptor implements Serializable {
  private Object currentValue;
  private ParameterElement parameterElement;

  public ParameterDescriptor(ParameterElement parameterElement, Object currentValue) {
    this.parameterElement = parameterElement;
    this.currentValue = currentValue;
  }

  public Object getCurrentValue() {
    return (currentValue);
  }

  public ParameterElement getParameterElement() {
    return (parameterElement);
  }
}
