/*
 * Declares the app's HTTP endpoints as a Retrofit interface resolved against the client's base
 * URL. Each method returns an unexecuted Call, which the caller must enqueue or execute. The
 * endpoints cover token login, OTP request and verify, a browser-login call that returns a URL to
 * open, and paged listings of courses, podcasts and books. The listings default to 100 items per
 * page, starting at page 1.
 */
package com.qualavo.app

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    @POST("jwt-auth/v1/token")
    fun login(@Body request: LoginRequest): Call<LoginResponse>

    // OTP
    @POST("myapp/v1/otp/request")
    fun requestOtp(@Body request: OtpRequest): Call<OtpRequestResponse>

    @POST("myapp/v1/otp/verify")
    fun verifyOtp(@Body request: OtpVerifyRequest): Call<OtpVerifyResponse>

    // CONTENT (BROWSER)
    @POST("bookapi/v1/browser-login")
    fun browserLogin(
        @Body request: BrowserLoginRequest
    ): Call<BrowserLoginResponse>

    // COURSES
    @GET("bookapi/v1/my-courses")
    fun getMyCourses(
        @Query("per_page") limit: Int = Config.PER_PAGE,
        @Query("page") page: Int = 1
    ): Call<List<ContentItem>>

    // PODCASTS
    @GET("bookapi/v1/my-podcasts")
    fun getMyPodcasts(
        @Query("per_page") limit: Int = Config.PER_PAGE,
        @Query("page") page: Int = 1
    ): Call<List<ContentItem>>

    // BOOKS
    @GET("bookapi/v1/my-books")
    fun getMyBooks(
        @Query("per_page") limit: Int = Config.PER_PAGE,
        @Query("page") page: Int = 1
    ): Call<List<MyBook>>


    @GET
    fun downloadFileFromUrl(@Url url: String): Call<ResponseBody>

    /**
     * Returns Call<String>, so the Retrofit instance needs a converter that can produce a String
     * from the response body.
     */
    @GET("bookapi/v1/books/{id}/download")
    fun downloadBook(@Path("id") id: Int): Call<String>
}
