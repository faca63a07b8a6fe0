/*
 * Logs in through NameListHost, lets the view model take the auth key and waits until the job list
 * holds two items. It then lays the list out, reads both row titles in order, taps the second row
 * and waits until the import mapper's view model has a hint.
 */
package app.velrovik

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.namelist.NameListHost
import com.jallalio.unleashed.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.gotphotoimport.GotPhotoImportMapperFragment

/** After the login the job list shows the account's jobs; a tapped job goes to the import mapper. */
@RunWith(RobolectricTestRunner::class)
class VelroVikFragmentTest {

    private val host = NameListHost()

    @After
    fun close() = host.close()

    @Test
    fun bothJobsAreListedNewestFirstAndATappedOneOpensTheImportMapper() {
        host.open().logIn()
        runBlocking { host.viewModel.receivedAuthKey() }
        // The wait passes only once the child is a VelroVikFragment whose adapter holds exactly 2
        // items.
        host.idleUntil { (host.child as? VelroVikFragment)?.jobAdapter?.itemCount == 2 }
        val list = host.child!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A RecyclerView binds no view holders until it is laid out, and 1000 by 1000 leaves room
        // for both rows.
        list.layout(0, 0, 1000, 1000)
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }

        assertEquals(listOf("Kita Sonnenschein 2024", "Lindenschule spring 2024"), rows.map { it.findViewById<TextView>(R.id.item_title).text.toString() })
        rows[1].performClick()
        // The hint stays null until the mapper has taken the tapped job, so the wait ends once it
        // is set.
        host.idleUntil { (host.child as? GotPhotoImportMapperFragment)?.createViewModel()?.hint?.value != null }
        assertEquals("Lindenschule spring 2024", (host.child as GotPhotoImportMapperFragment).createViewModel().hint.value)
    }
}
