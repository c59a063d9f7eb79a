/*
 * Event payload carrying a single read-only string id.
 */
package com.minobex.uzlearning.event;

public class IdHolder {
    private String id;

    public IdHolder(String id){
        this.id = id;
    }

    public String getId(){
        return this.id;
    }
}
