/*
 * Gives each remote data source subclass its own CloudRequester instance for posting requests.
 */
package com.telnevia.data.remote.source

import com.telnevia.data.BaseDataSource
import com.telnevia.data.remote.CloudRequester

abstract class BaseRemoteDataSource : BaseDataSource() {
    protected val cloudRequester = CloudRequester()
}
