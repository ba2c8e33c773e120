/*
 * Shows each object of a JSONArray as an item_inbox row with title, body and timestamp text.
 * Values are read with optString, so missing keys show as empty text, and the timestamp is shown
 * unformatted.
 */
package com.ixralio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray

class InboxAdapter(private val messages: JSONArray) :
    RecyclerView.Adapter<InboxAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.inboxTitleText)
        val body: TextView = view.findViewById(R.id.inboxBodyText)
        val time: TextView = view.findViewById(R.id.inboxTimeText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_inbox, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = messages.length()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getJSONObject throws if the element at this position is not a JSON object.
        val obj = messages.getJSONObject(position)
        holder.title.text = obj.optString("title")
        holder.body.text = obj.optString("body")
        holder.time.text = obj.optString("timestamp")
    }
}
