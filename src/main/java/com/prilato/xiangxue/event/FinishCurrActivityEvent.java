/*
 * Carries one string, fixed at construction and exposed only through a getter, with no setter.
 */
package com.prilato.xiangxue.event;

public class FinishCurrActivityEvent {
    private String name;

    public FinishCurrActivityEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
