/*
 * Checks lookups in the small table that TestTable loads. A constant name resolves to its code,
 * and the code to its text and severity. An absent code gives null from findValue but a hex text
 * from findValueOrDefault.
 */
package table

import app.settings2.ErrorCodeKey
import app.settings2.MessageSeverity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncodingTableManagerTest {

    private val table = TestTable.load()

    @Test
    fun errorConstantIsFoundByNameAndResolvedToItsTextAndSeverity() {
        val code = table.findKeyForConstant("errorCode", ErrorCodeKey.ErrorConstant.BluetoothDisconnected)
        assertEquals(28, code)
        assertEquals("Bluetooth disconnected", table.findValue("errorCode", code!!)?.user)
        assertEquals(MessageSeverity.Warning, table.getSeverity(code))
        // The table id joins the JSON version's major and minor numbers, 3 and 1.
        assertEquals("3.1", table.tableId)
    }

    @Test
    fun unknownCodeFallsBackToHexText() {
        assertEquals(null, table.findValue("errorCode", 99))
        // 99 is not among the errorCode values, so the default text is its hex form: 99 = 6*16 +
        // 3, written 0x63.
        assertEquals("0x63", table.findValueOrDefault("errorCode", 99)?.user)
    }
}
