/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.evsaria.newretail.Activity;

public abstract class AbstractActivityBase {
}
