/*
 * Application subclass that, on process start, sets up Paper storage with the application context
 * and then starts Koin with the view-model, network and repository modules.
 */
package com.fenvotor.android

import android.app.Application
import com.fenvotor.android.retrofit.getNetworkModule
import com.fenvotor.android.retrofit.getRepos
import com.fenvotor.android.retrofit.getViewModels
import io.paperdb.Paper
import org.koin.android.ext.android.startKoin

open class KoinClass:Application() {
    override fun onCreate() {
        super.onCreate()
        Paper.init(this);
        startKoin(
            androidContext = this@KoinClass,
            modules = listOf(
                getViewModels(),
                getNetworkModule(),
                getRepos()
            )
        )
    }
}
