/*
 * Issues a benefit ticket by sending the given RequestTicket to the ticket-issue endpoint on the
 * IO dispatcher and returning the parsed GameResponse wrapped in a Result. Each call reads the
 * server-selection flags from preferences again, so a server switch takes effect on the next
 * invocation.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestTicket
import com.callenia.pointcu.data.model.event.GameResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TicketIssueCall(
    private val client: RemoteDataSource,
    private val ticket: RequestTicket,
) {
    suspend operator fun invoke(): Result<GameResponse> = withContext(Dispatchers.IO) {
        val sharedPref = LocalPreferences(client.context, LocalPrefsStore(client.context, "callenia.sharedPreferencesCache"))
        // The test-server flag is checked first; only when it is set does the AWS flag pick
        // between the two test hosts, otherwise the production host is used.
        val baseUrl = when {
            sharedPref.isUseTestServer() -> if (sharedPref.isUseTestAWSServer()) "https://aws.api.rewardhub.example" else "https://stg.api.rewardhub.example"
            else -> "https://api.rewardhub.example"
        }
        HttpApiClient.getWithBody(
            client.context,
            "${baseUrl}${"/api/v2/member/benefit/ticketIssue"}",
            ticket,
            GameResponse::class.java
        )
    }
}
