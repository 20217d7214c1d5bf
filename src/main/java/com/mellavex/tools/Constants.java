/*
 * Integer codes for message modes: company 3, project 2.
 */
package com.mellavex.tools;

public interface Constants {
    Integer MESSAGE_MODE_COMPANY = 3;
    Integer MESSAGE_MODE_PROJECT = 2;
}
