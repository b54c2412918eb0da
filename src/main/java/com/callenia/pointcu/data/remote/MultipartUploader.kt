/*
 * Builds and sends a multipart/form-data request over HttpURLConnection, and parses a 200 reply
 * into StepResponse. The constructor opens the connection and a UTF-8 writer on its output stream.
 * writeFields and writePart then append one text part per field. execute writes the closing
 * boundary, closes the writer, reads the status and body, and disconnects. Calls must follow that
 * order: parts written after execute are not sent, and each instance serves one request because
 * execute closes the writer.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.ErrorResult
import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.SuccessResult
import com.callenia.pointcu.data.model.StepResponse
import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.util.AdLog
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class MultipartUploader(private val url: String, private val headers: HashMap<String, String>) {
    /**
     * A random UUID per instance separates the parts; the Content-Type header and every part
     * delimiter must use this same value.
     */
    private val boundary: String = UUID.randomUUID().toString()
    private val connection: HttpURLConnection?
    private val writer: PrintWriter?

    init {
        var tmpConnection: HttpURLConnection?
        var tmpWriter: PrintWriter?

        try {
            // The safe cast yields null if the URL opens a connection that is not HTTP, and the
            // setup block below is then skipped.
            tmpConnection = URL(url).openConnection() as? HttpURLConnection
            if (tmpConnection != null) {
                tmpConnection.useCaches = false
                // Setting doOutput makes the connection send a request body, and HttpURLConnection
                // then switches its default method from GET to POST.
                tmpConnection.doOutput = true
                tmpConnection.doInput = true

                tmpConnection.setRequestProperty(
                    "Content-Type", "multipart/form-data; boundary=$boundary"
                )

                // These are applied after Content-Type, so a "Content-Type" entry in headers would
                // replace the multipart type and its boundary.
                headers.keys.forEach { key ->
                    tmpConnection.setRequestProperty(
                        key, headers[key]
                    )
                }
            }

            // Getting outputStream connects, so request headers can no longer be set after this.
            // If the connection is null, OutputStreamWriter receives null and throws, and the
            // catch leaves both fields null.
            tmpWriter = PrintWriter(OutputStreamWriter(tmpConnection?.outputStream, "utf-8"), true)
        } catch (ex: Exception) {
            // Any failure while opening leaves connection and writer null; writePart and execute
            // then throw at their !! dereference rather than returning an error.
            tmpConnection = null
            tmpWriter = null
        }

        connection = tmpConnection
        writer = tmpWriter
    }

    /**
     * Adds every field of the JSON exported from [data] to the request
     */
    fun writeFields(data: EntityX) {
        // Each exported key becomes one text part named after that key, with the value's toString
        // text as its content; the log line shows exactly what is written.
        data.exportToJson().let {
            it.keys().forEach { k ->
                val v = it.get(k).toString()
                writePart(k, v)
                AdLog.logInfo("API.multipart", "$k, $v")
            }
        }
    }

    /**
     * Adds a form field to the request
     */
    fun writePart(name: String, value: String?) {
        // Each part is a delimiter line, a Content-Disposition line naming the field, a text/plain
        // UTF-8 Content-Type line, a blank line and then the value, each line ended by CRLF.
        writer!!.run {
            append("--$boundary").append("\r\n")
            append("Content-Disposition: form-data; name=\"$name\"").append("\r\n")
            append("Content-Type: text/plain; charset=utf-8")
                .append("\r\n")
            append("\r\n")
            // A null value is written as the text "null", which is how Writer.append treats null.
            append(value).append("\r\n")
            // The writer's autoflush applies only to println, printf and format, so append calls
            // need this explicit flush.
            flush()
        }
    }

    /**
     * Completes the request and receives response from the server.
     */
    fun execute(): Result<StepResponse> {

        // Flushing, writing the closing "--boundary--" delimiter and closing the writer finish the
        // body; the response is read only after this.
        writer!!.let {
            it.flush()
            it.append("--$boundary--").append("\r\n")
            it.close()
        }

        try {
            // checks server's status code first
            val status = connection?.responseCode

            // Only status 200 is parsed. Any other code, including other 2xx codes, becomes an
            // ErrorResult built from the response message.
            if (status == HttpURLConnection.HTTP_OK) {
                val gson = Gson()
                val reader = BufferedReader(InputStreamReader(connection!!.inputStream, Charsets.UTF_8))
                val response = StringBuilder()

                try {
                    // readLine drops line terminators, so the lines are joined without newlines;
                    // the JSON still parses the same way.
                    var line = reader.readLine()
                    while (line != null) {
                        response.append(line)
                        line = reader.readLine()
                    }
                } finally {
                    reader.close()
                }

                AdLog.logInfo("API", "$url >> HTTP_OK $response")
                // Gson maps the collected text to StepResponse; a malformed body throws here
                // instead of producing an ErrorResult.
                return SuccessResult(gson.fromJson(response.toString(), StepResponse::class.java))

            } else {
                AdLog.logError("API", "$url >> HTTP_NOT_OK ${connection?.responseCode} / ${connection?.responseMessage}")
                return ErrorResult(Exception("exception ${connection?.responseMessage}/${connection?.responseMessage}"))
            }

        } finally {
            // This runs after either return and after any thrown exception, so the connection is
            // released on every path.
            connection?.disconnect()
        }
    }
}
