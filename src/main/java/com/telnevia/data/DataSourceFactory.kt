/*
 * Builds a data source from its interface type by mapping the requested interface to an
 * implementation class and then invoking that class's no-argument constructor reflectively. Each
 * call returns a new instance; nothing is cached.
 */
package com.telnevia.data

import com.telnevia.data.local.source.WifiDataSource
import com.telnevia.data.local.source.WifiDataSourceImpl
import com.telnevia.data.remote.source.FeedbackDataSource
import com.telnevia.data.remote.source.FeedbackDataSourceImpl
import com.telnevia.data.remote.source.UserDataSource
import com.telnevia.data.remote.source.UserDataSourceImpl

import java.lang.reflect.InvocationTargetException

object DataSourceFactory {
    /**
     * Only the three interfaces below are mapped; any other class, including an implementation
     * class itself, throws IllegalArgumentException.
     */
    private fun <S : DataSource> getDataSourceImplClass(cls: Class<S>): Class<out DataSource> {
        return when (cls) {
            WifiDataSource::class.java -> {
                WifiDataSourceImpl::class.java
            }

            UserDataSource::class.java -> {
                UserDataSourceImpl::class.java
            }

            FeedbackDataSource::class.java -> {
                FeedbackDataSourceImpl::class.java
            }

            else -> throw IllegalArgumentException("不支持的类: $cls")
        }
    }

    fun <S : DataSource> getDataSource(cls: Class<S>): S {
        try {
            val dataSourceImplClass = getDataSourceImplClass(cls)
            val constructor = dataSourceImplClass.getDeclaredConstructor()
            // Lets a private or otherwise non-public constructor be called as well.
            constructor.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            return constructor.newInstance() as S
        } catch (e: NoSuchMethodException) {
            // Reflection failures, including an exception thrown from the constructor or init
            // block, surface as RuntimeException with the original cause kept.
            throw RuntimeException("Cannot create an instance of $cls", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $cls", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $cls", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Cannot create an instance of $cls", e)
        }
    }
}
