/*
 * Binds a JSONArray of bill objects to item_billing rows, one row per element. Each row shows the
 * month name and year, plus a details line. When the object has "due_date", that line shows the
 * due date and amount. Otherwise it shows the payment time, amount and payment type.
 */
package com.ixralio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class BillingAdapter(private val items: JSONArray) :
    RecyclerView.Adapter<BillingAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val monthYear: TextView = view.findViewById(R.id.billMonthYear)
        val details: TextView = view.findViewById(R.id.billDetails)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_billing, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.length()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getJSONObject throws if the element at this position is not a JSON object.
        val item: JSONObject = items.getJSONObject(position)
        // The month is 1-based here but Calendar months are 0-based, hence month - 1: 3 becomes
        // Calendar.MARCH and prints "March". The day is set to 1 first so that a current day of 31
        // cannot roll a short month, such as February, into the next one.
        val month = item.optInt("billing_month")
        val year = item.optInt("billing_year")
        // Thousands separators are stripped: "1,234.5" becomes 1234.5 and prints as 1234.50, while
        // text that cannot be parsed becomes 0.0.
        val amountRaw = item.optString("amount", "0").replace(",", "")
        val amount = amountRaw.toDoubleOrNull() ?: 0.0

        // Convert month number to name
        val monthName = SimpleDateFormat("MMMM", Locale.ENGLISH).format(
            Calendar.getInstance().apply {
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.MONTH, month - 1)
            }.time
        )

        // Only the presence of "due_date" picks the unpaid format. "%.2f" follows the default
        // locale's decimal mark.
        val detailsText = if (item.has("due_date")) {
            "Due: ${item.optString("due_date")} • ₱${"%.2f".format(amount)}"
        } else {
            "Paid: ${item.optString("payment_datetime")} • ₱${"%.2f".format(amount)} • ${item.optString("payment_type")}"
        }

        holder.monthYear.text = "$monthName $year"
        holder.details.text = detailsText
    }
}
