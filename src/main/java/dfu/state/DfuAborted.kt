/*
 * Stateless singleton DfuState value for the aborted case, carrying no data.
 */
package dfu.state

object DfuAborted : DfuState()
