package app.ble

import app.ble3.GattOperation

/**
 * One bundle of GATT operations, handed to the connector together and run in list order.
 */
class GattState(val operations: List<GattOperation>) {

    override fun toString(): String = "GattState$operations"
}
