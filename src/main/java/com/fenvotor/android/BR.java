/*
 * Declares the only data-binding property id, _all, with value 0.
 */
package com.fenvotor.android;

public class BR {
  public static final int _all = 0;
}
