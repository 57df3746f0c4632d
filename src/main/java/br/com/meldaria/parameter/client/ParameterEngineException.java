/*
 * Checked exception thrown by parameter managers and the factory; ParameterManagerImpl wraps other
 * failures in it.
 */
package br.com.meldaria.parameter.client;

public class ParameterEngineException extends Exception {

  public ParameterEngineException() {
  }

  public ParameterEngineException(String message) {
    super(message);
  }

  public ParameterEngineException(Throwable cause) {
    super(cause);
  }

  public ParameterEngineException(String message, Throwable cause) {
    super(message, cause);
  }
}
