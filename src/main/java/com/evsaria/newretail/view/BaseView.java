/*
 * An empty abstract base class that declares no members.
 */
package com.evsaria.newretail.view;

public abstract class BaseView {
}
