/*
 * Cache key pairing a parameter name with an owner number. Equality requires both to match, and
 * the hash is computed once from their string concatenation.
 */
package br.com.meldaria.parameter.mbean;

import java.io.Serializable;

class ParameterKey implements Serializable {
  private String name;
  private int hashCode;
  private int user;

  public ParameterKey(String name, int user) {
    this.name = name;
    this.user = user;
    hashCode = (name + user).hashCode();
  }

  public boolean equals(Object obj) {
    ParameterKey other = (ParameterKey)obj;
    return name.equals(other.name) && user == other.user;
  }

  public int hashCode() {
    return hashCode;
  }
}
