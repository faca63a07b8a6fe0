/*
 * Stateless singleton DfuState value for the paused case, carrying no data.
 */
package dfu.state

object DfuPaused : DfuState()
