/*
 * Builds one HttpManager lazily on the first getInstance; it holds two Retrofit services that
 * share one client. The base URL comes from a string resource through AppManager's context, and
 * Gson gets the app's own adapters for booleans and numbers. An interceptor adds the current login
 * token to each request, and the call adapter turns responses into RxJava 2 types.
 */
package com.norretix.seatodriver.manager

import com.google.gson.GsonBuilder
import com.norretix.seatodriver.R
import com.norretix.seatodriver.api.DriverApi
import com.norretix.seatodriver.api.LocationApi
import com.norretix.seatodriver.typeadapters.BooleanTypeAdapter
import com.norretix.seatodriver.typeadapters.DoubleTypeAdapter
import com.norretix.seatodriver.typeadapters.FloatTypeAdapter
import com.norretix.seatodriver.typeadapters.IntegerTypeAdapter
import com.norretix.seatodriver.typeadapters.LongTypeAdapter
import com.norretix.seatodriver.util.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Retrofit services for the backend named by R.string.base_url.
 */
class HttpManager private constructor() {
    /**
     * Needs AppManager.context, which BaseApplication.onCreate sets, before the first getInstance.
     */
    private val baseUrl: String = AppManager.getInstance().context.getString(R.string.base_url)
    val apiService: DriverApi
    val locationService: LocationApi

    init {
        // Gson picks an adapter by exact type, so each boxed and primitive type is registered on
        // its own: a Kotlin Int field uses the primitive registration and an Int? field uses the
        // boxed one.
        val gson = GsonBuilder()
                .registerTypeAdapter(Boolean::class.javaObjectType, BooleanTypeAdapter())
                .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanTypeAdapter())
                .registerTypeAdapter(Int::class.javaObjectType, IntegerTypeAdapter())
                .registerTypeAdapter(Int::class.javaPrimitiveType, IntegerTypeAdapter())
                .registerTypeAdapter(Long::class.javaObjectType, LongTypeAdapter())
                .registerTypeAdapter(Long::class.javaPrimitiveType, LongTypeAdapter())
                .registerTypeAdapter(Float::class.javaObjectType, FloatTypeAdapter())
                .registerTypeAdapter(Float::class.javaPrimitiveType, FloatTypeAdapter())
                .registerTypeAdapter(Double::class.javaObjectType, DoubleTypeAdapter())
                .registerTypeAdapter(Double::class.javaPrimitiveType, DoubleTypeAdapter())
                .create()
        // Each request carries the stored login's token in the "token" header.
        val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val token = AppManager.getInstance().loginEntity?.token
                    // The token is read on each request, so a login or logout takes effect without
                    // rebuilding the client. With no login the request goes out unchanged.
                    val request = if (token == null) {
                        chain.request()
                    } else {
                        chain.request().newBuilder().header("token", token).build()
                    }
                    chain.proceed(request)
                }
                .build()
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        apiService = retrofit.create(DriverApi::class.java)
        locationService = retrofit.create(LocationApi::class.java)
    }

    fun getArticleInfoUrl(id: String): String {
        // Plain concatenation, so the resource must end with a slash, as Retrofit's baseUrl also
        // requires. The id is appended as given.
        return baseUrl + "article/info?id=" + id
    }

    companion object {
        /**
         * by lazy synchronizes by default, so concurrent first calls still build one instance.
         */
        private val manager by lazy { HttpManager() }

        @JvmStatic
        fun getInstance(): HttpManager = manager
    }
}
