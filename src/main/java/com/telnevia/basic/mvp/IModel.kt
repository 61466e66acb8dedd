package com.telnevia.basic.mvp

/**
 * Base of every contract's Model; destory releases what the model holds when its presenter ends.
 */
interface IModel {
    /**
     * Called on each ON_DESTROY of the presenter's owner, for a dialog once per dismiss.
     */
    fun destory()
}
