/*
 * Sets up Koin networking: a fresh OkHttp builder with 30-second read and write timeouts feeds one
 * shared Retrofit instance, which creates AppApi with Gson conversion.
 */
package `in`.mirelin.track.di

import `in`.mirelin.track.data.rest.AppApi
import `in`.mirelin.track.utils.AppConstants
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * With override set, these definitions may replace earlier ones for the same types.
 */
val retrofitModule = module(override = true) {
    factory { provideOkHttpClientBuilder() }
    factory<AppApi> { provideAppApi(get()) }
    // Retrofit is a single, so its client is built once and the builder factory is resolved only
    // for that build.
    single { provideRetrofit(get()) }
}

fun provideAppApi(retrofit: Retrofit): AppApi =
    retrofit.create(AppApi::class.java)

fun provideOkHttpClientBuilder(): OkHttpClient.Builder {
    return OkHttpClient.Builder()
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
}

fun provideRetrofit(
    builder: OkHttpClient.Builder
): Retrofit {
    val okHttpClient = builder
        .build()

    return Retrofit
        .Builder()
        .baseUrl(AppConstants.BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
