package com.telnevia.ble.config

import com.telnevia.ble.entity.FYProduct

/**
 * Controls which product models appear in scan results.
 */
interface SearchableController {

    /**
     * 设置允许搜索到所有产品
     */
    fun setAllSearchalbe()

    /**
     * 设置某个产品是否允许被搜索到。
     * @param model 产品的型号
     * @param searchable 是否允许被搜索到
     */
    fun setSearchalbe(model: FYProduct.Model, searchable: Boolean)

    /**
     * 设置只搜索某个产品。
     * 支持只连接灵眸系列的产品则需传递 [FYProduct.Model.Osmo]
     * @param model 产品的型号
     */
    fun setSearchalbeOnly(model: FYProduct.Model)

    /**
     * 设置允许搜索除指定型号外的其他产品。
     */
    fun setAllSearchalbeWithout(vararg models: FYProduct.Model)
}
