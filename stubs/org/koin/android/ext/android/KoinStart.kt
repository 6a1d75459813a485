// Stand-in for Koin 1's startKoin(androidContext, modules) (org.koin:koin-android 1.x, not served): starts the
// served Koin 2.2.3 with the same context and modules.
package org.koin.android.ext.android

import android.content.ComponentCallbacks
import android.content.Context
import org.koin.android.ext.koin.androidContext as koinAndroidContext
import org.koin.core.KoinApplication
import org.koin.core.module.Module

fun ComponentCallbacks.startKoin(androidContext: Context, modules: List<Module>): KoinApplication =
    org.koin.core.context.startKoin {
        koinAndroidContext(androidContext)
        modules(modules)
    }
