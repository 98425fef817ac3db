/*
 * Holds one static flag; the static method a() returns its current value.
 */
package com.google.android.material.resources;

public abstract class b_2 {
  public static boolean a;

  public static boolean a() {
    return a;
  }
}
