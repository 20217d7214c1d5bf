/*
 * Defines seventeen constants with no fields or methods; any use of ordinal() or of values()
 * indexes follows this declaration order.
 */
package com.mellavex.tools;

public enum ItemType {
    WEATHER,
    CONTRACTOR,
    DAILY_WORKER,
    STAFF,
    TOOLS,
    MATERIAL,
    FUNDS_PAYMENT,
    FINANCE_INFO,
    SESSIONS,
    PROBLEMS,
    REMINDERS,
    PICTURES,
    PROGRESS,
    LETTERS,
    EFFECTIVE_ACTIONS,
    LICENSE,
    FULL_OPERATION_LICENSE
}
