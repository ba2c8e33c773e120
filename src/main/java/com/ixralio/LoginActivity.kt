/*
 * Signs the user in with an account number and last name, prefilling both from values saved after
 * a previous login. onCreate first initializes Firebase and OneSignal and, on Android 13 and
 * later, asks for notification permission. The proceed button is disabled while a request is in
 * flight and enabled again on any response or failure. On a successful JSON reply it saves the
 * server's account number with the entered last name, tags the OneSignal user, logs a Firebase
 * event and opens AccountSummaryActivity. Any other outcome shows a toast.
 */
package com.ixralio

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.onesignal.OneSignal
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Login endpoint. It receives account_number and last_name as form fields.
     */
    private val apiUrl = "https://api.example/api/login.php"

    private lateinit var accountNumberInput: EditText
    private lateinit var lastNameInput: EditText
    private lateinit var proceedButton: Button
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Request code that identifies the notification permission request in a permission result
     * callback.
     */
    private val REQUEST_POST_NOTIFICATIONS = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize Firebase before using it
        FirebaseApp.initializeApp(this)
        // Firebase is initialized before Firebase.analytics is read a few lines below.
        setContentView(R.layout.activity_login)

        // Set the Firebase instance from the KTX module
        firebaseAnalytics = Firebase.analytics

        // Initialize OneSignal
        OneSignal.initWithContext(this)
        // The OneSignal app id comes from the generated build configuration.
        OneSignal.setAppId(BuildConfig.ONESIGNAL_APP_ID)

        // Request notification permission (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. It is requested only
            // while not yet granted.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    REQUEST_POST_NOTIFICATIONS
                )
            }
        }

        // LoadingActivity and MainActivity read the account number from this same preferences
        // file.
        sharedPreferences = getSharedPreferences("ALOJA_PREFS", MODE_PRIVATE)
        accountNumberInput = findViewById(R.id.accountNumberInput)
        lastNameInput = findViewById(R.id.lastNameInput)
        proceedButton = findViewById(R.id.proceedButton)

        val branchInfoText = findViewById<TextView>(R.id.branchInfoText)
        val branchName = getString(R.string.branch_name)
        branchInfoText.text = "This app ONLY belongs to $branchName"

        val savedAccountNumber = sharedPreferences.getString("account_number", null)
        val savedLastName = sharedPreferences.getString("last_name", null)

        // Null or empty saved values leave the field as laid out.
        if (!savedAccountNumber.isNullOrEmpty()) {
            accountNumberInput.setText(savedAccountNumber)
        }

        if (!savedLastName.isNullOrEmpty()) {
            lastNameInput.setText(savedLastName)
        }

        proceedButton.setOnClickListener {
            // Both inputs are trimmed, so an input of only spaces becomes "" and fails the check
            // below.
            val accountNumber = accountNumberInput.text.toString().trim()
            val lastName = lastNameInput.text.toString().trim()

            if (accountNumber.isEmpty() || lastName.isEmpty()) {
                Toast.makeText(this, "Please enter both Account Number and Account Name", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Offline state is caught here with a toast, before any request is built.
            if (!isConnected()) {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            login(accountNumber, lastName)
        }
    }

    private fun isConnected(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }

    private fun login(accountNumber: String, lastName: String) {
        val client = OkHttpClient()
        val formBody = FormBody.Builder()
            .add("account_number", accountNumber)
            .add("last_name", lastName)
            .build()

        val request = Request.Builder()
            .url(apiUrl)
            .post(formBody)
            .build()

        // Disabling the button stops repeated taps from sending duplicate logins. This runs on the
        // main thread because the click listener calls login.
        runOnUiThread { proceedButton.isEnabled = false }

        // Both callbacks run on an OkHttp worker thread, so every toast and view change below is
        // posted with runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    proceedButton.isEnabled = true
                    Toast.makeText(this@LoginActivity, "Network error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val responseData = response.body?.string()
                // The button is enabled again before parsing, whatever the outcome. On success the
                // activity finishes anyway.
                runOnUiThread { proceedButton.isEnabled = true }

                // A body that is not JSON counts as an invalid response, like an empty one.
                val json = if (response.isSuccessful && !responseData.isNullOrEmpty()) {
                    try { JSONObject(responseData) } catch (e: JSONException) { null }
                } else null
                if (json != null) {
                    // A missing success key counts as failure.
                    val success = json.optBoolean("success", false)
                    // The server's value, not the typed one, is stored and passed on. If the key
                    // is missing it becomes "", which LoadingActivity later rejects as a missing
                    // account number.
                    val accountNumberFromServer = json.optString("account_number", "")

                    runOnUiThread {
                        if (success) {
                            // apply writes to disk in the background, but the new values are
                            // visible to later reads of these preferences at once.
                            sharedPreferences.edit()
                                .putString("account_number", accountNumberFromServer)
                                .putString("last_name", lastName)
                                .apply()

                            // OneSignal tags
                            OneSignal.sendTag("AccountNumber", accountNumberFromServer)
                            // These tags attach the account number and last name to this device's
                            // OneSignal user.
                            OneSignal.sendTag("LastName", lastName)

                            // Firebase Analytics event
                            val bundle = Bundle().apply {
                                putString("account_number", accountNumberFromServer)
                                putString("last_name", lastName)
                            }
                            // The login_success event carries the same two values as the tags.
                            firebaseAnalytics.logEvent("login_success", bundle)

                            // Navigate to AccountSummaryActivity
                            val intent = Intent(this@LoginActivity, AccountSummaryActivity::class.java)
                            intent.putExtra("account_number", accountNumberFromServer)
                            startActivity(intent)
                            // Finishing removes the login screen, so Back from the summary does
                            // not return here.
                            finish()
                        } else {
                            // If the reply has no message, the toast says "Login failed.".
                            val msg = json.optString("message", "Login failed.")
                            Toast.makeText(this@LoginActivity, msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    runOnUiThread {
                        // This covers a non-2xx status, an empty body and a body that is not valid
                        // JSON.
                        Toast.makeText(this@LoginActivity, "Invalid response from server.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }
}
