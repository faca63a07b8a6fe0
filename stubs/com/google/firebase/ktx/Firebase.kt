package com.google.firebase.ktx

/**
 * Stand-in for firebase-common-ktx's Firebase entry point, which the product extensions
 * (Firebase.firestore) hang off. It holds nothing.
 */
object Firebase
