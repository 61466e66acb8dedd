/*
 * Pairs a required full-package version cell with an optional patch cell.
 */
package com.telnevia.gimbalCamera.model.entity

import com.telnevia.data.remote.entity.FileVerInfo

data class AppNewVerInfo @JvmOverloads constructor(var fullPkg: FileVerInfo.Cell, var patch: FileVerInfo.Cell? = null)
