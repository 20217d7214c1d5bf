/*
 * Integer codes for monthly and yearly, shared by implementers.
 */
package com.mellavex.tools;

public interface Values {
    int MONTHLY = 100;
    int YEARLY = 101;
}
