/*
 * Event payload carrying a single read-only int index, set by its constructor.
 */
package com.minobex.uzlearning.event;

public class IndexHolder {
    private int index = 0;


    public IndexHolder(int index){
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
