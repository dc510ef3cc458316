/*
 * Carries three public strings, event, result and type, which are set directly or through the
 * three-argument constructor.
 */
package com.lanvelor.model;

public class TVBusEvent {
    public String event;
    public String result;
    public String type;
    public TVBusEvent(){

    }
    public TVBusEvent(String event, String result, String type){
        this.event = event;
        this.result = result;
        this.type = type;
    }

}
