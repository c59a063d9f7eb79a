/*
 * Event payload carrying a single read-only string label.
 */
package com.minobex.uzlearning.event;

public class LabelHolder {
  private String label;

  public LabelHolder(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
