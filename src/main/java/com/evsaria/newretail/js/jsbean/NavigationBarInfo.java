package com.evsaria.newretail.js.jsbean;

/**
 * The navigation bar a page asks for through IJsSupportWebApi.setNavigationBar. Nothing in the
 * tree implements that interface or reads a field of this bean, so it has none.
 */
public class NavigationBarInfo {
}
