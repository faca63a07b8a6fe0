/*
 * Stateless singleton DfuState value for the starting case, carrying no data.
 */
package dfu.state

object DfuStarting : DfuState()
