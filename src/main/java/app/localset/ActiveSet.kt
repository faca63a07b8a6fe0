package app.localset

/** An entry of the set that activeSets provides down the composition tree. */
interface ActiveSet
