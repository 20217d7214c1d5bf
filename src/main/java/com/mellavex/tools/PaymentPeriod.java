/*
 * Enumerates four payment period constants: monthly, annual, trimester and six-monthly.
 */
package com.mellavex.tools;

public enum PaymentPeriod {
    MONTHLY,
    ANNUAL,
    TRIMESTER,
    SIXMONTHLY
}
