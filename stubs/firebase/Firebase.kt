// Stand-in for com.google.firebase.ktx.Firebase of firebase-common-ktx, which no registry here
// serves: the receiver that the Kotlin extensions of the Firebase SDKs hang on.
package com.google.firebase.ktx

object Firebase
