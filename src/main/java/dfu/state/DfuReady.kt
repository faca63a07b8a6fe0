/*
 * Stateless singleton DfuState value for the ready case, carrying no data.
 */
package dfu.state

object DfuReady : DfuState()
