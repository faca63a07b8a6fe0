package com.google.firebase.storage

/**
 * Stand-in for Firebase Storage's ListResult: the objects a listAll() found.
 */
class ListResult internal constructor(val items: List<StorageReference>)
