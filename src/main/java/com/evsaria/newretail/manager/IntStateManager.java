/*
 * Process-wide, lazily created singleton holding one int that any caller can read or overwrite; it
 * starts at 0.
 */
package com.evsaria.newretail.manager;

public class IntStateManager {

    public static IntStateManager instance;

    public int value;

    public static synchronized IntStateManager getInstance() {
        if (null == instance) {
            instance = new IntStateManager();
        }
        return instance;
    }

    public int getValue(){
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
