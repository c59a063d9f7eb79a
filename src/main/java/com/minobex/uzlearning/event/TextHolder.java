/*
 * Event payload carrying a single read-only string of text.
 */
package com.minobex.uzlearning.event;

public class TextHolder {
    private String text;

    public TextHolder(String text){
        this.text = text;
    }

    public String getText(){
        return this.text;
    }
}
