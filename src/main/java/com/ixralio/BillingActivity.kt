/*
 * Shows the billing history of one account, whose number comes from the launching intent's
 * "account_number" extra. fetchBilling posts that number as a form field with OkHttp and splits
 * the JSON reply into "unpaid" and "paid" arrays, each shown by its own BillingAdapter in a
 * separate RecyclerView. OkHttp calls back on a background thread, so each view change and toast
 * is posted through runOnUiThread. The loader is shown before the request and hidden once a reply
 * or failure arrives. The reply must then pass the HTTP status, body, leading "{" and "success"
 * checks before any list is bound.
 */
package com.ixralio

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class BillingActivity : AppCompatActivity() {

    private lateinit var unpaidRecycler: RecyclerView
    private lateinit var paidRecycler: RecyclerView

    private lateinit var noUnpaidText: TextView
    private lateinit var noPaidText: TextView
    private lateinit var unpaidLabel: TextView
    private lateinit var paidLabel: TextView

    private lateinit var billingLoader: LottieAnimationView
    private lateinit var billingScrollView: View

    private val apiUrl = "https://billing.example/api/fetch_billing.php"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)

        unpaidRecycler = findViewById(R.id.unpaidRecycler)
        paidRecycler = findViewById(R.id.paidRecycler)
        noUnpaidText = findViewById(R.id.noUnpaidText)
        noPaidText = findViewById(R.id.noPaidText)
        unpaidLabel = findViewById(R.id.unpaidLabel)
        paidLabel = findViewById(R.id.paidLabel)

        billingLoader = findViewById(R.id.billingLoader)
        billingScrollView = findViewById(R.id.billingScrollView)

        // Without the extra, onCreate returns before any request, so the loader and scroll view
        // keep the visibility set in the layout.
        val accountNumber = intent.getStringExtra("account_number") ?: return
        fetchBilling(accountNumber)
    }

    private fun fetchBilling(accountNumber: String) {
        // fetchBilling is called from onCreate on the main thread, where runOnUiThread runs the
        // block at once.
        runOnUiThread {
            billingLoader.visibility = View.VISIBLE
            billingScrollView.visibility = View.GONE
        }

        val client = OkHttpClient()
        val formBody = FormBody.Builder()
            .add("account_number", accountNumber)
            .build()

        val request = Request.Builder()
            .url(apiUrl)
            .post(formBody)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    billingLoader.visibility = View.GONE
                    billingScrollView.visibility = View.VISIBLE
                    Toast.makeText(this@BillingActivity, "Network error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body on the callback thread and can be read only once,
                // so the text is kept in body for every check below.
                val body = response.body?.string()
                runOnUiThread {
                    billingLoader.visibility = View.GONE
                    billingScrollView.visibility = View.VISIBLE
                }

                // A non-2xx status or missing body ends here with a short toast; the loader was
                // already hidden just above.
                if (!response.isSuccessful || body == null) {
                    runOnUiThread {
                        Toast.makeText(this@BillingActivity, "Server error", Toast.LENGTH_SHORT).show()
                    }
                    return
                }

                try {
                    // Leading whitespace is trimmed, and a body that is not a JSON object, such as
                    // an HTML error page, gets its own toast instead of a parse exception.
                    if (!body.trim().startsWith("{")) {
                        runOnUiThread {
                            Toast.makeText(this@BillingActivity, "Invalid server response", Toast.LENGTH_LONG).show()
                        }
                        return
                    }

                    val json = JSONObject(body)
                    // A missing or non-boolean "success" counts as false and leads to the else
                    // branch, which shows the server's "message" (empty if absent).
                    if (json.optBoolean("success", false)) {
                        // A missing or non-array "unpaid" or "paid" becomes an empty array, so
                        // that section shows its empty-state text instead of failing.
                        val unpaidArray = json.optJSONArray("unpaid") ?: JSONArray()
                        val paidArray = json.optJSONArray("paid") ?: JSONArray()

                        runOnUiThread {
                            // Section visibility
                            unpaidLabel.visibility = if (unpaidArray.length() > 0) View.VISIBLE else View.GONE
                            // Label and empty text are exclusive: 3 unpaid bills show unpaidLabel
                            // and hide noUnpaidText, while 0 bills do the reverse.
                            noUnpaidText.visibility = if (unpaidArray.length() == 0) View.VISIBLE else View.GONE

                            paidLabel.visibility = if (paidArray.length() > 0) View.VISIBLE else View.GONE
                            noPaidText.visibility = if (paidArray.length() == 0) View.VISIBLE else View.GONE

                            // RecyclerViews
                            unpaidRecycler.layoutManager = LinearLayoutManager(this@BillingActivity)
                            // Layout managers and adapters are replaced on each successful reply,
                            // and each adapter reads its JSONArray directly.
                            paidRecycler.layoutManager = LinearLayoutManager(this@BillingActivity)
                            unpaidRecycler.adapter = BillingAdapter(unpaidArray)
                            paidRecycler.adapter = BillingAdapter(paidArray)
                        }
                    } else {
                        runOnUiThread {
                            Toast.makeText(this@BillingActivity, "Billing fetch failed: ${json.optString("message")}", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    // Any other exception here, for example malformed JSON that still starts with
                    // "{", is shown as a toast with its message.
                    runOnUiThread {
                        Toast.makeText(this@BillingActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }
}
