/*
 * Routes each launch without showing a layout: a stored account number goes to LoadingActivity,
 * anything else goes to LoginActivity.
 */
package com.ixralio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("ALOJA_PREFS", Context.MODE_PRIVATE)
        val accountNumber = prefs.getString("account_number", null)

        // Only null counts as absent here. An empty stored string still goes to LoadingActivity,
        // which shows its missing-account error.
        if (accountNumber != null) {
            // Go to LoadingActivity
            val intent = Intent(this, LoadingActivity::class.java)
            intent.putExtra("account_number", accountNumber)
            startActivity(intent)
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
        // Finishing keeps this router out of the back stack.
        finish()
    }
}
