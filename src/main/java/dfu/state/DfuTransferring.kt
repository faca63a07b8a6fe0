/*
 * Stateless singleton DfuState value for the transferring case, carrying no data.
 */
package dfu.state

object DfuTransferring : DfuState()
