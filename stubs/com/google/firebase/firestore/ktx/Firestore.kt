package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

/**
 * Stand-in for firebase-firestore-ktx's Firebase.firestore: the default Firestore instance.
 */
val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
