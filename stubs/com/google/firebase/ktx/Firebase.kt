// Stand-in for Firebase's Kotlin entry point (not served): the receiver of the `database` extension.
package com.google.firebase.ktx

object Firebase
