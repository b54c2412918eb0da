/*
 * Exposes the app's remote API calls as suspend functions, and each one switches to Dispatchers.IO
 * before running its request. Most of them build a call object from this source and the request
 * body and then invoke it; the result is whatever that call returns. uiOrder differs: it picks a
 * base URL from stored server flags and calls HttpApiClient.getWithBody directly. These functions
 * must be called from a coroutine, and the IO switch moves the work off the caller's dispatcher.
 */
package com.callenia.pointcu.data.remote

import android.content.Context
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestData.PostBenefitGame
import com.callenia.pointcu.data.model.RequestData.PostBenefitGameList
import com.callenia.pointcu.data.model.RequestData.RequestBenefitInfo
import com.callenia.pointcu.data.model.RequestData.RequestChartStep
import com.callenia.pointcu.data.model.RequestData.RequestHome
import com.callenia.pointcu.data.model.RequestData.RequestJoin
import com.callenia.pointcu.data.model.RequestData.RequestLocationBenefitInfo
import com.callenia.pointcu.data.model.RequestData.RequestLogin
import com.callenia.pointcu.data.model.RequestData.RequestMission
import com.callenia.pointcu.data.model.RequestData.RequestMissionTicketConfirm
import com.callenia.pointcu.data.model.RequestData.RequestMoneyBoxConfirm
import com.callenia.pointcu.data.model.RequestData.RequestNotice
import com.callenia.pointcu.data.model.RequestStep
import com.callenia.pointcu.data.model.RequestStepList
import com.callenia.pointcu.data.model.RequestTicket
import com.callenia.pointcu.data.model.RequestUiOrder
import com.callenia.pointcu.data.model.common.PlaceType
import com.callenia.pointcu.data.model.common.UiOrderResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The context is passed to every call object through this@RemoteDataSource and is used directly by
 * uiOrder.
 */
class RemoteDataSource (val context: Context){

    /**
     * Passes null to call, as several functions here do, while others call call() with no
     * argument; what that argument means depends on each call class.
     */
    suspend fun login(body: RequestLogin) = withContext(Dispatchers.IO) {
        LoginCall(this@RemoteDataSource, body).call(null)
    }

    suspend fun join(body: RequestJoin) = withContext(Dispatchers.IO){
        SignUpCall(this@RemoteDataSource, body).call()
    }

    suspend fun home(body: RequestHome) = withContext(Dispatchers.IO){
        FetchHomeMainCall(this@RemoteDataSource, body).call()
    }

    suspend fun step(body: RequestStep) = withContext(Dispatchers.IO){
        StepUpdateCall(this@RemoteDataSource, body).call(null)
    }

    suspend fun stepList(body: RequestStepList) = withContext(Dispatchers.IO){
        StepUpdateListCall(this@RemoteDataSource, body).call(null)
    }

    suspend fun missionDetail() = withContext(Dispatchers.IO) {
        MissionDetailCall(this@RemoteDataSource).call(null)
    }

    suspend fun mission(body: RequestMission) = withContext(Dispatchers.IO) {
        MissionTicketIssueCall(this@RemoteDataSource, body).call(null)
    }

    suspend fun missionTicketConfirm(body: RequestMissionTicketConfirm) = withContext(Dispatchers.IO) {
        MissionTicketConfirmCall(this@RemoteDataSource, body).call(null)
    }

    suspend fun moneyBoxDetail() = withContext(Dispatchers.IO) {
        MoneyBoxDetailCall(this@RemoteDataSource).call(null)
    }

    suspend fun moneyBoxConfirm(body: RequestMoneyBoxConfirm) = withContext(Dispatchers.IO) {
        MoneyBoxConfirmCall(this@RemoteDataSource, body).call(null)
    }

    suspend fun pointSummary() = withContext(Dispatchers.IO) {
        PointSummaryCall(this@RemoteDataSource).call(null)
    }

    suspend fun benefitGameList(body: PostBenefitGameList) = withContext(Dispatchers.IO) {
        PostBenefitGameListCall(this@RemoteDataSource, body).call()
    }

    suspend fun benefitInfo(body: RequestBenefitInfo) = withContext(Dispatchers.IO) {
        FetchBenefitDetailCall(this@RemoteDataSource, body).call()
    }

    suspend fun locationBenefitInfo(body: RequestLocationBenefitInfo) = withContext(Dispatchers.IO){
        FetchLocationBenefitDetailCall(this@RemoteDataSource, body).call()
    }

    suspend fun ticket(body: RequestTicket) = withContext(Dispatchers.IO) {
        // Runs the call object through its invoke operator instead of a named call method.
        TicketIssueCall(this@RemoteDataSource, body)()
    }

    suspend fun benefitGame(body: PostBenefitGame) = withContext(Dispatchers.IO) {
        PostBenefitGameConfirmCall(this@RemoteDataSource, body).call()
    }

    suspend fun chartStep(body: RequestChartStep) = withContext(Dispatchers.IO) {
        FetchStatisticListCall(this@RemoteDataSource, body).call()
    }

    suspend fun notice(body: RequestNotice) = withContext(Dispatchers.IO) {
        NoticePagingCall(this@RemoteDataSource, body).call(null)
    }

    suspend fun noticePopup() = withContext(Dispatchers.IO) {
        NoticePopupCall(this@RemoteDataSource).call(null)
    }

    suspend fun inspection() = withContext(Dispatchers.IO) {
        InspectionCall(this@RemoteDataSource).call(null)
    }

    /**
     * Resolves preferences, chooses the host, and sends the place code to the ui list path; the
     * result is getWithBody's Result of UiOrderResponse.
     */
    suspend fun uiOrder(placeType: PlaceType) = withContext(Dispatchers.IO) {
        // The helper's result is used when it is present; null leads to building LocalPreferences
        // from the store with the same name that HttpApiClient reads the token from.
        var entity = RemoteResultHelper.awaitResult(Unit)

        if (entity == null) {
            val prefsStore = LocalPrefsStore(context, "callenia.sharedPreferencesCache")

            entity = LocalPreferences(
                context = context,
                preferences = prefsStore
            )
        }

        // The cast throws ClassCastException if the helper returned something other than
        // LocalPreferences.
        val repo = entity as LocalPreferences

        var baseUrl = ""
        // Host choice: with the test flag off, the api host is used; with it on, the AWS flag
        // picks the aws host and otherwise the stg host. For example, test on and AWS off gives
        // the stg host plus the ui list path.
        if(repo.isUseTestServer()){
            if(repo.isUseTestAWSServer()){
                baseUrl = "https://aws.api.rewards.example"
            }else{
                baseUrl = "https://stg.api.rewards.example"
            }
        }else{
            baseUrl = "https://api.rewards.example"
        }

        val apiUrl = baseUrl + "/api/v2/member/ui/list"
        // Because the body is non-null, getWithBody sends this as a POST, with RequestUiOrder's
        // exported parameters as the body.
        HttpApiClient.getWithBody(context, apiUrl, RequestUiOrder(placeType.getCode()), UiOrderResponse::class.java)
    }

    suspend fun requestByPath(apiUrl: String) = withContext(Dispatchers.IO) {
        // Sends a request to the full URL the caller supplies, through EventCall, rather than to a
        // fixed path built here.
        EventCall(this@RemoteDataSource, apiUrl).call()
    }

}
