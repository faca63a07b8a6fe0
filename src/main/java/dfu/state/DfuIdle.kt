/*
 * Stateless singleton DfuState value for the idle case, carrying no data.
 */
package dfu.state

object DfuIdle : DfuState()
