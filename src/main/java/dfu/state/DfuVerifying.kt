/*
 * Stateless singleton DfuState value for the verifying case, carrying no data.
 */
package dfu.state

object DfuVerifying : DfuState()
