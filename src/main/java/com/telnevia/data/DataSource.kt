/*
 * Minimal contract for data sources: a single clear method to release pending work.
 */
package com.telnevia.data

interface DataSource {
    fun clear()
}
