/*
 * Loads the account summary at startup, playing a Lottie animation while it checks connectivity,
 * reads the saved account number and posts it to the summary endpoint. The OkHttp callback runs
 * off the main thread, so each view change goes through runOnUiThread. showError stops the
 * animation and shows the message and retry button, and retry reverses that before running the
 * same check again. A JSON reply with success true opens AccountSummaryActivity with the account
 * number and finishes this screen.
 */
package com.ixralio

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class LoadingActivity : AppCompatActivity() {

    private val summaryUrl = "https://api.example/api/account_summary.php"
    private lateinit var animationView: LottieAnimationView
    private lateinit var errorMessage: TextView
    private lateinit var retryButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)

        animationView = findViewById(R.id.animationView)
        errorMessage = findViewById(R.id.errorMessage)
        retryButton = findViewById(R.id.retryButton)

        // Retry undoes showError's visibility changes first, so the animation shows again while
        // the new request runs.
        retryButton.setOnClickListener {
            errorMessage.visibility = View.GONE
            retryButton.visibility = View.GONE
            animationView.visibility = View.VISIBLE
            animationView.playAnimation()
            checkAndFetchSummary()
        }

        animationView.playAnimation()
        checkAndFetchSummary()
    }

    /**
     * Checks connectivity, then checks for a stored account number. If either check fails, it
     * shows an error and sends no request.
     */
    private fun checkAndFetchSummary() {
        if (!isConnected()) {
            showError("Connection lost. Retry when online.")
            return
        }

        // This is the same preferences file and key that LoginActivity writes after a successful
        // login.
        val prefs = getSharedPreferences("ALOJA_PREFS", MODE_PRIVATE)
        val accountNumber = prefs.getString("account_number", null)

        // This catches both a missing key and an empty string. LoginActivity stores an empty
        // string when the server reply has no account_number.
        if (accountNumber.isNullOrEmpty()) {
            showError("Missing account number. Please login again.")
            return
        }

        val client = OkHttpClient()
        val requestBody = FormBody.Builder()
            .add("account_number", accountNumber)
            .build()

        val request = Request.Builder()
            .url(summaryUrl)
            .post(requestBody)
            .build()

        // enqueue returns at once. Both callbacks run on an OkHttp worker thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    showError("Failed to fetch summary. ${e.message}")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads and consumes the body. The result is null when the response has
                // no body.
                val body = response.body?.string()
                // A non-2xx status, an empty body or one that is not JSON counts as a server error.
                // Only a JSON body with success true leads to navigation.
                val json = if (response.isSuccessful && !body.isNullOrEmpty()) {
                    try { JSONObject(body) } catch (e: JSONException) { null }
                } else null
                if (json != null) {
                    // A reply without a success key counts as false, so {"message":"Closed"} shows
                    // "Closed".
                    if (json.optBoolean("success", false)) {
                        // Success - go to Account Summary screen
                        val intent = Intent(this@LoadingActivity, AccountSummaryActivity::class.java)
                        intent.putExtra("account_number", accountNumber)
                        startActivity(intent)
                        finish()
                    } else {
                        runOnUiThread {
                            showError(json.optString("message", "Something went wrong."))
                        }
                    }
                } else {
                    runOnUiThread {
                        showError("Server error. Please try again.")
                    }
                }
            }
        })
    }

    /**
     * This touches views, so it must run on the main thread. The callers above use runOnUiThread
     * for that.
     */
    private fun showError(message: String) {
        animationView.cancelAnimation()
        animationView.visibility = View.GONE
        errorMessage.text = message
        errorMessage.visibility = View.VISIBLE
        retryButton.visibility = View.VISIBLE
    }

    /**
     * Gives false when there is no active network, because null == true is false.
     */
    private fun isConnected(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }
}
