/*
 * Serializable share content: title, text, target url and image, all stored as strings.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

public class ShareBean implements Serializable {
    public String title;
    public String text;
    public String url;

    public String image;
}
