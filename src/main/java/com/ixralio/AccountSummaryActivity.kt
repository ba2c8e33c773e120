/*
 * Shows one account's summary and keeps a live router and internet status line. onCreate reads the
 * account number from the intent and binds the views. It wires the Billing and Inbox buttons,
 * registers statusReceiver, starts PingService and then posts the number to the summary endpoint.
 * The OkHttp callback answers on a background thread and hands every view change to runOnUiThread.
 * onDestroy undoes the receiver registration and the service start. The views must be bound before
 * the receiver and the fetch begin, because both write to them.
 */
package com.ixralio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Shows the summary of the account number it is given and opens Billing and the Inbox. While it
 * lives, PingService runs and the router and internet states that it broadcasts are shown.
 */
class AccountSummaryActivity : AppCompatActivity() {

    /**
     * The account number is sent to this endpoint as a form-encoded POST body, for example
     * "account_number=1001".
     */
    private val summaryUrl = "https://api.example/api/account_summary.php"

    /**
     * These are lateinit and are only set by the findViewById calls in onCreate, so touching any
     * of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var accountNumberText: TextView
    private lateinit var accountNameText: TextView
    private lateinit var planText: TextView
    private lateinit var dueDateText: TextView
    private lateinit var unpaidTotalText: TextView
    private lateinit var statusText: TextView

    // Registered without a Handler, so onReceive runs on the UI thread.
    private val statusReceiver = object : BroadcastReceiver() {
        // A missing extra gives null from getStringExtra, and the string template then prints it
        // as the word "null", for example "Router: null • Internet: Offline".
        override fun onReceive(context: Context, intent: Intent) {
            statusText.text = "Router: ${intent.getStringExtra("alojaStatus")} • Internet: ${intent.getStringExtra("internetStatus")}"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_summary)

        accountNumberText = findViewById(R.id.accountNumberText)
        accountNameText = findViewById(R.id.accountNameText)
        planText = findViewById(R.id.planText)
        dueDateText = findViewById(R.id.dueDateText)
        unpaidTotalText = findViewById(R.id.unpaidTotalText)
        statusText = findViewById(R.id.statusText)

        // Without the extra the number becomes "", so the screen shows "Account No.: " and the
        // summary request still posts an empty account_number.
        val accountNumber = intent.getStringExtra("account_number") ?: ""
        accountNumberText.text = "Account No.: $accountNumber"

        // The lambda captures the local accountNumber, and its own val intent shadows
        // Activity.intent inside this block only.
        findViewById<Button>(R.id.viewBillingBtn).setOnClickListener {
            val intent = Intent(this, BillingActivity::class.java)
            intent.putExtra("account_number", accountNumber)
            startActivity(intent)
        }
        findViewById<Button>(R.id.viewInboxBtn).setOnClickListener {
            startActivity(Intent(this, InboxActivity::class.java))
        }

        // The broadcast comes from this app only; Android 13+ asks that this be said.
        val filter = IntentFilter("com.ixralio.STATUS_UPDATE")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(statusReceiver, filter)
        }
        // Each onCreate starts the service again. The single stopService in onDestroy is still
        // enough, because Android stops a started service however many start requests it received.
        startService(Intent(this, PingService::class.java))

        // This runs last, so the views it fills and the receiver are already in place when the
        // answer arrives.
        fetchSummary(accountNumber)
    }

    override fun onDestroy() {
        // This must stay paired with the registration in onCreate, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(statusReceiver)
        stopService(Intent(this, PingService::class.java))
        super.onDestroy()
    }

    private fun fetchSummary(accountNumber: String) {
        val client = OkHttpClient()
        val formBody = FormBody.Builder()
            .add("account_number", accountNumber)
            .build()

        val request = Request.Builder()
            .url(summaryUrl)
            .post(formBody)
            .build()

        // OkHttp runs these callbacks on a background thread, so view changes go through
        // runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@AccountSummaryActivity, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body can be read only once, so it is kept here and used for both the
                // emptiness check and the parse.
                val body = response.body?.string()
                // A body that is not JSON counts as a server error, like an empty one.
                val json = if (response.isSuccessful && !body.isNullOrEmpty()) {
                    try { JSONObject(body) } catch (e: JSONException) { null }
                } else null
                if (json == null) {
                    runOnUiThread {
                        Toast.makeText(this@AccountSummaryActivity, "Server error. Please try again.", Toast.LENGTH_SHORT).show()
                    }
                    return
                }

                runOnUiThread {
                    // A reply without "success" counts as a refusal. A refusal without "message"
                    // shows the default text.
                    if (json.optBoolean("success", false)) {
                        // optString yields "" for an absent key, so a partial reply blanks that
                        // field instead of throwing.
                        accountNameText.text = json.optString("account_name")
                        planText.text = "Plan: ${json.optString("plan")}"
                        dueDateText.text = "Due: ${json.optString("due_date")}"
                        // optDouble falls back to 0.0. "%.2f" pads to two decimals in the default
                        // locale, so 1250.5 becomes "Unpaid: ₱1250.50".
                        unpaidTotalText.text = "Unpaid: ₱${"%.2f".format(json.optDouble("unpaid_total", 0.0))}"
                    } else {
                        Toast.makeText(this@AccountSummaryActivity, json.optString("message", "Failed to load summary."), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }
}
