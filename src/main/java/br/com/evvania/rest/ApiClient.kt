package br.com.evvania.rest

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient(mContext: Context) {

    /**
     * Created on first access and then reused. The base URL is read only in init, so an existing
     * ApiClient does not see a later change to the server preference.
     */
    val apiInterfaceService: ApiInterface by lazy {
        client.create(ApiInterface::class.java)
    }

    private var baseUrl: String
    private var servidor: String
    private var sharedPreferences: SharedPreferences

    init {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        servidor = sharedPreferences.getString("pref_key_servidor", "") ?: ""
        baseUrl = "http://$servidor"
    }

    /**
     * This is a getter, so each read builds a new OkHttpClient and Retrofit instead of sharing
     * one.
     */
    val client: Retrofit get() {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        val client = OkHttpClient.Builder()

        // Re-wraps the response body so it is decoded as ISO-8859-1 JSON
        client.addInterceptor { chain ->
            val response: Response = chain.proceed(chain.request())
            // Reading all the bytes consumes the original body stream, so a new body has to be
            // built from them. A response with a null body throws here because of the !!.
            val rawJson: ByteArray = response.body()!!.bytes()
            val body = ResponseBody.create(MediaType.parse("application/json; charset=iso-8859-1"), rawJson)
            response.newBuilder().body(body).build()
        }

        // The logger is added after the charset interceptor, so it runs inside that interceptor's
        // proceed call and logs the response before it is re-wrapped.
        client.addInterceptor(interceptor)
        val gson = GsonBuilder()
            .setLenient()
            .create()

        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        return retrofit
    }

    fun getClient(timeout: Long): Retrofit {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        val client = OkHttpClient.Builder()

        // Re-wraps the response body so it is decoded as ISO-8859-1 JSON
        client.addInterceptor { chain ->
            val response: Response = chain.proceed(chain.request())
            val rawJson: ByteArray = response.body()!!.bytes()
            val body = ResponseBody.create(MediaType.parse("application/json; charset=iso-8859-1"), rawJson)
            response.newBuilder().body(body).build()
        }

        client.addInterceptor(interceptor)

        // The same value in milliseconds applies to each phase separately. For example, 30000
        // allows 30 seconds for connecting, 30 for writing and 30 for reading.
        client.connectTimeout(timeout, TimeUnit.MILLISECONDS)
        client.writeTimeout(timeout, TimeUnit.MILLISECONDS)
        client.readTimeout(timeout, TimeUnit.MILLISECONDS)

        val gson = GsonBuilder()
            .setLenient()
            .create()

        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        return retrofit
    }
}
