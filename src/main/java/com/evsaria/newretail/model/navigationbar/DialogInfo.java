/*
 * Serializable dialog text: a title, a message, and the labels for the yes and no buttons.
 */
package com.evsaria.newretail.model.navigationbar;

import java.io.Serializable;

public class DialogInfo implements Serializable {

    public String title;
    public String message;
    public String yesLabel;
    public String noLabel;
}
