/*
 * EventBus payload carrying a read-only count; AnalysisActivity posts it with 1.
 */
package com.minobex.uzlearning.event;

public class CountHolder {

  private int count;

  public CountHolder(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }

}
