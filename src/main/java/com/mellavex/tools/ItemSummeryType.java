/*
 * Defines nine constants with no fields or methods, so only identity and declaration order tell
 * them apart.
 */
package com.mellavex.tools;

public enum ItemSummeryType {
    SUMMERY_WEATHER,
    SUMMERY_WEATHER_ATMOSPHERE,
    SUMMERY_CONTRACTOR,
    SUMMERY_STAFF,
    SUMMERY_DAILY_WORKER,
    SUMMERY_TOOLS,
    SUMMERY_ENTER_MATERIAL,
    SUMMERY_EXIT_MATERIAL,
    SUMMERY_OPERATION_LISENCE
}
