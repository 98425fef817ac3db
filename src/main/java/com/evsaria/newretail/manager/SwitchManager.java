/*
 * Process-wide on/off flag held in a lazily created singleton; it starts false and changes only
 * through setEnabled.
 */
package com.evsaria.newretail.manager;

public class SwitchManager {
    public static SwitchManager instance;
    public boolean enabled = false;

    public static synchronized SwitchManager getInstance() {
        if (instance == null) {
            instance = new SwitchManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
