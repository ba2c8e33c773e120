/*
 * Tests of the billing screen. It posts the account number, fills an unpaid and a paid
 * RecyclerView through BillingAdapter and swaps in "no bills" texts for empty lists. It toasts for
 * non-JSON, refused and 500 replies and for an unreachable server. Responses are queued in the
 * order the launches consume them.
 */
package com.ixralio

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class BillingActivityTest : AppTest() {

    /**
     * This binds one position into a fresh view-type-0 holder without any layout pass and returns
     * the month line and the details line.
     */
    private fun row(recycler: RecyclerView, position: Int): List<String> {
        val adapter = recycler.adapter as BillingAdapter
        val holder = adapter.createViewHolder(recycler, 0)
        adapter.bindViewHolder(holder, position)
        return listOf(holder.monthYear.text.toString(), holder.details.text.toString())
    }

    @Test
    fun listsUnpaidAndPaidBills() {
        // The amount arrives as the string "1,250.50" for the unpaid bill and as the number 999
        // for the paid one. The rows show ₱1250.50 and ₱999.00, and month 3 and month 2 become
        // month names.
        server = backend(
            """{"success": true,
               "unpaid": [{"billing_month": 3, "billing_year": 2025, "amount": "1,250.50", "due_date": "2025-03-15"}],
               "paid": [{"billing_month": 2, "billing_year": 2025, "amount": 999, "payment_datetime": "2025-02-10 14:22", "payment_type": "GCash"}]}"""
        )
        val activity = launch<BillingActivity>("1001")
        val unpaid = activity.findViewById<RecyclerView>(R.id.unpaidRecycler)
        val paid = activity.findViewById<RecyclerView>(R.id.paidRecycler)
        // The paid adapter being set is taken as the sign that the whole reply was handled.
        waitUntil { paid.adapter != null }

        assertEquals("account_number=1001", server!!.takeRequest().body.readUtf8())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.billingLoader).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.unpaidLabel).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noUnpaidText).visibility)
        assertEquals(listOf("March 2025", "Due: 2025-03-15 • ₱1250.50"), row(unpaid, 0))
        assertEquals(listOf("February 2025", "Paid: 2025-02-10 14:22 • ₱999.00 • GCash"), row(paid, 0))
    }

    @Test
    fun emptySectionsAndFailures() {
        // This queues four replies in order: a success with an empty "unpaid" list and no "paid"
        // key, an HTML page, a refusal, and then a 500.
        server = backend("""{"success": true, "unpaid": []}""", "<html>down</html>", """{"success": false, "message": "No such account"}""")
        server!!.enqueue(MockResponse().setResponseCode(500))

        val empty = launch<BillingActivity>("1001")
        waitUntil { empty.findViewById<RecyclerView>(R.id.paidRecycler).adapter != null }
        // The absent "paid" key is treated like an empty list, since noPaidText shows.
        assertEquals(View.VISIBLE, empty.findViewById<TextView>(R.id.noUnpaidText).visibility)
        assertEquals(View.GONE, empty.findViewById<TextView>(R.id.unpaidLabel).visibility)
        assertEquals(View.VISIBLE, empty.findViewById<TextView>(R.id.noPaidText).visibility)

        // Each pass launches a new activity, which consumes the next queued reply.
        for (toast in listOf("Invalid server response", "Billing fetch failed: No such account", "Server error")) {
            launch<BillingActivity>("1001")
            waitUntil { ShadowToast.getTextOfLatestToast() == toast }
        }
        // After shutdown the connection is refused, so the request fails at the network level
        // instead of with a status code.
        server!!.shutdown()
        launch<BillingActivity>("1001")
        waitUntil { ShadowToast.getTextOfLatestToast().startsWith("Network error: ") }
    }
}
