package com.callenia.pointcu

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.callenia.pointcu.advertise.AdMobManager
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.service.ServiceManager
import com.callenia.pointcu.ui.CalleNiaActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubserver.StubServer
import com.callenia.pointcu.step.StepDatabase
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths
import javax.net.ssl.HttpsURLConnection

/** Statics outlive a test in Robolectric's sandbox: each test starts the library's singletons as a new process would. */
fun resetLibraryState() {
    CalleNiaState.instance = null; CalleNiaState.currentActivity = null; CalleNiaState.repository = null
    Repository.instance = null; Repository.localDataSource = null; Repository.remoteService = null
    Repository.resourceProvider = null; Repository.stepDatabase = null
    ServiceManager.instance = null; ServiceManager.serviceIntent = null
    StepDatabase.instance = null
    AdMobManager.instance = null; AdMobManager.localCache = null
}

/** Starts the stand-in server on the content of stubs/server/data.json with [edit] applied. */
fun startStandIn(edit: (JsonObject) -> Unit = {}): StubServer {
    val data = JsonParser.parseString(String(Files.readAllBytes(Paths.get("stubs/server/data.json")))).asJsonObject
    edit(data)
    return StubServer.start(Files.createTempFile("stand-in", ".json").also { Files.write(it, data.toString().toByteArray()) })
}

/** Signs [member] up at the stand-in server directly, as an earlier session of the host app would have. */
fun signUpAtStandIn(member: String) {
    val c = URL("https://api.benefits.example/api/v2/user/auth/signup").openConnection() as HttpsURLConnection
    c.requestMethod = "POST"; c.doOutput = true
    c.outputStream.use { it.write("member_code=$member&age=30".toByteArray()) }
    c.inputStream.use { it.readBytes() }
}

/** The member holds the step permissions (activity recognition, BLE advertising): home asks for none in a dialog that the screen's own would queue behind. */
fun holdStepPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION, android.Manifest.permission.BLUETOOTH_ADVERTISE)

/** Answers [activity]'s pending runtime permission request for [permission] as Android's permission screen does. */
fun answerPermission(activity: Activity, permission: String, grant: Boolean) {
    val request = shadowOf(activity).nextStartedActivityForResult!!
    assertEquals(listOf(permission), request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList())
    if (grant) shadowOf(activity.application).grantPermissions(permission)
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(permission))
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
            intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)))
    shadowOf(Looper.getMainLooper()).idle()
}

/** Opens the SDK's home screen from [host] as a host app does, through `Point4u.startPointCU`. */
fun openHomeFrom(host: AppCompatActivity): CalleNiaActivity {
    Point4u.startPointCU(host, object : Point4u.OnPoint4UFinishListener { override fun onMoveInventory() {} })
    return Robolectric.buildActivity(CalleNiaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
}
