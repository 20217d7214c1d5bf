/*
 * Generic single-method callback that receives one clicked item of type T.
 */
package com.mellavex.tools

interface OnItemClick<T> {
    fun onClick(item: T)
}
