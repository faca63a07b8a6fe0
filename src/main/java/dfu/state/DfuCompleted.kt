/*
 * Stateless singleton DfuState value for the completed case, carrying no data.
 */
package dfu.state

object DfuCompleted : DfuState()
