package com.telnevia.basic.mvp

/**
 * Base of every contract's View.
 */
interface IView {
    /**
     * Both loading hooks have no default body; every view implements them.
     */
    fun showLoading()

    fun hideLoading()
}
