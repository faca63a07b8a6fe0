/*
 * Derives the grouping titles from the stack depth. At depth 2 it returns the top's title and
 * null. At depth 3 it returns peekFromTop's title, then the top's. Any other depth gives two
 * nulls.
 */
package app.gallery

import app.camera.model.ListRow
import app.camera.settings.peekFromTop
import kotlinx.coroutines.CoroutineScope
import java.util.Stack

class GroupingsCoroutine( private val stack : Stack<ListRow>  )
{

    suspend fun invoke(scope: CoroutineScope) : Pair<String?, String?>
    {
        if( stack.size == 2 )
            return Pair( stack.peek().title, null )
        else if( stack.size == 3 )
            return Pair( (stack.peekFromTop()!!.title), stack.peek().title )
        else return Pair(null, null)
    }
}
