/*
 * Sealed base; its subtypes must share this package, so when can be exhaustive.
 */
package dfu.state

sealed class DfuState
