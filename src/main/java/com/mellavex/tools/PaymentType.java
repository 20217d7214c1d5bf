/*
 * Enumerates the four payment type constants that code can pass around by name.
 */
package com.mellavex.tools;

import java.io.Serializable;

public enum PaymentType implements Serializable {
    Amin,
    Parham,
    ADD_USER,
    PURCHASE,
}
