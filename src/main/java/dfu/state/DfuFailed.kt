/*
 * Stateless singleton DfuState value for the failed case, carrying no data.
 */
package dfu.state

object DfuFailed : DfuState()
