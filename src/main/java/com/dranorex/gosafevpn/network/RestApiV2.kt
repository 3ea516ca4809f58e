/*
 * Builds one shared Retrofit client for the HTTP API and hands out service objects for its
 * endpoints. The base address comes from URL_V2, which is read only on the first access to
 * restAPI. After that the cached Retrofit is reused, so URL_V2 must be set before that first
 * access, and later changes to it have no effect. Each endpoint returns an RxJava Observable, and
 * Gson converts its JSON bodies to and from the model classes.
 */
package com.dranorex.gosafevpn.network

import com.dranorex.gosafevpn.model.LogModel
import com.dranorex.gosafevpn.model.Purchase
import com.dranorex.gosafevpn.model.PurchaseResponse

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

object RestApiV2 {
    private var retrofit: Retrofit? = null
    var URL_V2 = ""

    /**
     * Each path is resolved against URL_V2, and the POST calls send their body as JSON.
     */
    interface IRequestService {
        @GET("servers")
        fun getServer(): Observable<ServerResponse>

        @GET("listpk")
        fun getListPk(): Observable<PurchaseResponse>

        @POST("purchase")
        fun purchase(@Body body: Purchase): Observable<PurchaseResponse>

        @POST("log")
        fun log(@Body body: LogModel): Observable<LogModel>

        @POST("report")
        fun feedback(@Body body: LogModel): Observable<LogModel>
    }

    @JvmStatic
    val restAPI: IRequestService
        get() {
            if (retrofit == null) {
                // Logs each request and answer with its body.
                val logging = HttpLoggingInterceptor()
                logging.level = HttpLoggingInterceptor.Level.BODY
                // A connect attempt fails after 30 seconds, and a stalled read or write fails
                // after 60.
                val client = OkHttpClient.Builder()
                        .addInterceptor(logging)
                        .retryOnConnectionFailure(true)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build()
                retrofit = Retrofit.Builder()
                        .baseUrl(URL_V2)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
            }
            // Each access makes a new service proxy from the cached Retrofit.
            return retrofit!!.create(IRequestService::class.java)
        }
}
