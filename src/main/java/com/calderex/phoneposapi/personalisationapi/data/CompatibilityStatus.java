/*
 * Three-way check outcome, each with a fixed integer code 0–2.
 */
package com.calderex.phoneposapi.personalisationapi.data;

public enum CompatibilityStatus {
  SUCCESS (0),
  FAILURE (1),
  UNKNOWN (2);

  public final int value;

  CompatibilityStatus(int value) {
    this.value = value;
  }
}
