package com.fenvotor.android.retrofit

import com.fenvotor.android.controller.activity.eventexplorer.CommonViewModel
import com.fenvotor.android.controller.activity.eventexplorer.EventExplorelViewModel
import com.fenvotor.android.controller.activity.filter.CreateFilterViewModel
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.controller.activity.viewmodel.UserGroupViewModel
import com.fenvotor.android.controller.activity.viewmodel.UserPermissionViewModel
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// The Koin modules that KoinClass starts. Each definition is built on first use, so the Retrofit
// base URL is read after the application has chosen it.

/** The v1 API service, on UtilsMethod.BASE_URL. */
fun getNetworkModule(): Module = module {
    single { OkHttpClient() }
    single {
        Retrofit.Builder()
            .baseUrl(UtilsMethod.BASE_URL)
            .client(get<OkHttpClient>())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    single { get<Retrofit>().create(ApiService::class.java) }
}

fun getRepos(): Module = module {
    single { AuthRepo(get(), androidContext()) }
}

/** The ViewModels that activities get with `by viewModel()`. */
fun getViewModels(): Module = module {
    viewModel { EventExplorelViewModel(get()) }
    viewModel { CommonViewModel(get()) }
    viewModel { UserPermissionViewModel(get()) }
    viewModel { UserGroupViewModel(get()) }
    viewModel { CreateFilterViewModel(get()) }
}
