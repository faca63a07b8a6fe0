/*
 * Stateless singleton DfuState value for the cancelled case, carrying no data.
 */
package dfu.state

object DfuCancelled : DfuState()
