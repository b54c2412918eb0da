/*
 * Sends HTTP requests that expect JSON back and turns the replies into Result values. post and
 * getWithBody each read the saved auth token, open an HttpURLConnection, set the same headers,
 * write the body when there is one, and then read the whole response. A 200 reply is parsed with
 * Gson into the requested class, and any other status becomes an ErrorResult. get is getWithBody
 * with no body, and sendWithHeaders hands multipart sends to MultipartUploader instead. The
 * connection is disconnected in a finally block, and exceptions are not caught, so I/O or parse
 * failures reach the caller as thrown exceptions.
 */
package com.callenia.pointcu.data.remote

import android.content.Context
import com.callenia.pointcu.data.ErrorResult
import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.SuccessResult
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.StepResponse
import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.util.AdLog
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.text.Charsets

object HttpApiClient {

    /**
     * Sends a request with no body, so getWithBody uses GET; all header, parsing and error
     * handling live in getWithBody.
     */
    fun <T> get(context: Context,  apiUrl: String, responseClass: Class<T>): Result<T> {
        return getWithBody(context, apiUrl, null, responseClass)
    }

    /**
     * Always sends POST with doOutput set, even when body is null. A URL that is not HTTP leaves
     * the connection null, so the status read below is null and the call ends as an ErrorResult.
     */
    fun <T> post(context: Context, apiUrl: String, body: EntityX?, responseClass: Class<T>): Result<T> {
        lateinit var url: URL
        var httpURLConnection: HttpURLConnection? = null
        try {
            val prefsDataSource = LocalPrefsStore(context, "callenia.sharedPreferencesCache")
            val authToken = prefsDataSource.getStringValue("authToken")
            val company_code = "YOUR_COMPANY_CODE"
            val sdk_code = "YOUR_SDK_CODE"

            //로그인 요청에는 Authorization 헤더를 붙이지 않음.
            val isCall =
                apiUrl.contains("/api/v2/user/auth/login")

            url = URL(apiUrl)
            if (url != null) {
                httpURLConnection = url.openConnection() as? HttpURLConnection
            }
            if (httpURLConnection != null) {
                // Only connection setup is bounded, to 5000 ms; no read timeout is set here, so
                // reading keeps the connection's default.
                httpURLConnection!!.connectTimeout = 5000
                httpURLConnection!!.setRequestProperty("User-Agent", "Mozilla/5.0")
                httpURLConnection!!.setRequestProperty(
                    "Content-type",
                    "application/x-www-form-urlencoded; charset=utf-8"
                )
                httpURLConnection!!.setRequestProperty("Accept", "application/json")
                // Authorization goes out only when a token is stored and non-empty and the URL is
                // not the login path, so a login request never carries a stored token.
                if(authToken != null && authToken.isNotEmpty() && !isCall){
                    httpURLConnection!!.setRequestProperty("Authorization", "Bearer $authToken")
                }
                httpURLConnection!!.setRequestProperty("company_code", company_code)
                httpURLConnection!!.setRequestProperty("sdk_code", sdk_code)
                httpURLConnection!!.requestMethod = "POST"
                httpURLConnection!!.doOutput = true
                // A null body is sent as an empty string; the !! below throws only if
                // exportParameter itself returns null.
                val param = if (body == null) "" else body.exportParameter()
                // The token is masked in the log, while the body and both codes are logged as they
                // are.
                AdLog.logInfo("API","--> start url : $url >> post body : $param, company_code : $company_code, sdk_code : $sdk_code, Authorization : Bearer ***, ")
                val os = httpURLConnection!!.outputStream
                // Kotlin's toByteArray encodes in UTF-8, which matches the charset named in the
                // Content-type header.
                os.write(param!!.toByteArray())
            }

            // Reading the status completes the exchange; the value is null only when no HTTP
            // connection was made.
            val resultCode = httpURLConnection?.getResponseCode()
            // Only 200 counts as success; other 2xx codes such as 201 take the error branch.
            if (resultCode == HttpURLConnection.HTTP_OK) {
                val gson = Gson()
                val streamReader = InputStreamReader(httpURLConnection!!.getInputStream(), Charsets.UTF_8)
                val reader = BufferedReader(streamReader)
                val responseJson = StringBuilder()

                var input: String?
                try {
                    // readLine drops line terminators, so the lines are joined without breaks;
                    // JSON needs none between tokens.
                    while (reader.readLine().also { input = it } != null) {
                        responseJson.append(input)
                    }
                } finally {
                    // Closing the reader in finally releases the response stream even if reading
                    // throws.
                    reader.close()
                }
                logResponse(url.toString(), responseJson.toString())
                // A parse failure throws out of this method instead of becoming an ErrorResult.
                val dataModel = gson.fromJson(responseJson.toString(), responseClass)
                return SuccessResult(dataModel)

            } else {
                // The status and message are logged before the error is wrapped; the response body
                // is not read on this branch.
                AdLog.logError("API", "--> end url : $url >> HTTP_NOT_OK $resultCode / ${httpURLConnection?.responseMessage}")
                val exception = Exception("exception ${httpURLConnection?.responseMessage}/${httpURLConnection?.responseMessage}")
                return ErrorResult(exception)
            }


        } finally {
            // Runs on every exit path, including both returns and thrown exceptions, so the
            // connection is released in each case.
            httpURLConnection?.disconnect()
        }
    }

    /**
     * Builds a multipart request through MultipartUploader and expects a StepResponse. Unlike
     * post, it always adds Authorization, with no login-path or empty-token check, and it sets no
     * Accept or Content-type header here.
     */
    fun sendWithHeaders(context: Context, apiUrl: String, body: EntityX?) : Result<StepResponse>{
        val prefsDataSource = LocalPrefsStore(context, "callenia.sharedPreferencesCache")
        val authToken = prefsDataSource.getStringValue("authToken")
        val company_code = "YOUR_COMPANY_CODE"
        val sdk_code = "YOUR_SDK_CODE"

        val headers = hashMapOf<String, String>(
            "User-Agent" to "Mozilla/5.0",
            "Authorization" to "Bearer $authToken",
            "company_code" to company_code,
            "sdk_code" to sdk_code
        )

        val multipartUploader = MultipartUploader(apiUrl, headers)

        // Fields are written only when a body is given; when body is null, execute runs with just
        // the URL and headers.
        body?.let { multipartUploader.writeFields(it) }

        return multipartUploader.execute()
    }

    /**
     * Same header rules as post. A body is written only when one is given, and then the request
     * goes as POST, since a GET carries no body.
     */
    fun <T> getWithBody(context: Context, apiUrl: String, body: EntityX?, responseClass: Class<T>): Result<T> {
        var httpURLConnection: HttpURLConnection? = null
        lateinit var url: URL
        try {
            val prefsDataSource = LocalPrefsStore(context, "callenia.sharedPreferencesCache")
            val authToken = prefsDataSource.getStringValue("authToken")
            val company_code = "YOUR_COMPANY_CODE"
            val sdk_code = "YOUR_SDK_CODE"

            //로그인 요청에는 Authorization 헤더를 붙이지 않음.
            val isCall =
                apiUrl.contains("/api/v2/user/auth/login")

            url = URL(apiUrl)
            if (url != null) {
                httpURLConnection = url.openConnection() as? HttpURLConnection
            }
            if (httpURLConnection != null) {
                httpURLConnection!!.connectTimeout = 5000
                httpURLConnection!!.setRequestProperty("User-Agent", "Mozilla/5.0")
                httpURLConnection!!.setRequestProperty(
                    "Content-type",
                    "application/x-www-form-urlencoded; charset=UTF-8"
                )
                httpURLConnection!!.setRequestProperty("Accept", "application/json")
                if(authToken != null && authToken.isNotEmpty() && !isCall){
                    httpURLConnection!!.setRequestProperty("Authorization", "Bearer $authToken")
                }
                httpURLConnection!!.setRequestProperty("company_code", company_code)
                httpURLConnection!!.setRequestProperty("sdk_code", sdk_code)
                // The body decides the method. getWithBody(ctx, url, null, X) sends a GET with
                // nothing written, while a non-null body makes it a POST with doOutput set.
                httpURLConnection!!.requestMethod = if (body != null) "POST" else "GET"

                if(body != null) {
                    httpURLConnection!!.doOutput = true
                    val param = body?.exportParameter()
                    AdLog.logInfo("API", "--> start url : $url >> get body : $param, company_code : $company_code, sdk_code : $sdk_code, Authorization : Bearer ***")
                    val os = httpURLConnection!!.outputStream
                    os.write(param!!.toByteArray())
                }else{
                    AdLog.logInfo("API","--> start url : $url >> get body is null. company_code : $company_code, sdk_code : $sdk_code, Authorization : Bearer ***")
                }
            }

            val resultCode = httpURLConnection?.getResponseCode()
            // Same success rule as post: only a 200 reply is read and parsed.
            if (resultCode == HttpURLConnection.HTTP_OK) {
                val gson = Gson()
                val streamReader = InputStreamReader(httpURLConnection!!.getInputStream(), Charsets.UTF_8)
                val reader = BufferedReader(streamReader)
                val responseJson = StringBuilder()

                var input: String?
                try {
                    while (reader.readLine().also { input = it } != null) {
                        responseJson.append(input)
                    }
                } finally {
                    reader.close()
                }

                logResponse(url.toString(), responseJson.toString())

                val dataModel = gson.fromJson(responseJson.toString(), responseClass)
                return SuccessResult(dataModel)

            } else {
                AdLog.logError("API","--> end url : $url >> HTTP_NOT_OK $resultCode / ${httpURLConnection?.responseMessage}")
                val exception = Exception("exception ${httpURLConnection?.responseMessage}/${httpURLConnection?.responseMessage}")
                return ErrorResult(exception)
            }
        } finally {
            httpURLConnection?.disconnect()
        }
    }

   /**
    * Splits the response into 2000-character slices so each log call stays short, and puts the URL
    * only on the first one. For a 4500-character response, i runs 0..2 and gives slices 0–2000,
    * 2000–4000 and 4000–4500. An empty response still logs one empty slice with the URL.
    */
   fun logResponse(url: String, responseJson: String) {
        val maxLogSize = 2000

        // 문자열을 여러부분으로 나누어서 출력
        for (i in 0..responseJson.length / maxLogSize) {
            val start = i * maxLogSize
            val end = (i + 1) * maxLogSize
            // The last slice is cut at the string's end, because substring(start, end) would throw
            // when end passes the length.
            val part = if (end > responseJson.length) responseJson.substring(start) else responseJson.substring(start, end)

            if(i == 0){
                AdLog.logInfo("API", "--> end url : $url >> HTTP_OK $part")
            }else{
                AdLog.logInfo("API", "$part")
            }
        }
    }



}
