/*
 * Keeps a priority-sorted list of messages from named origins for each Unleashed key (null
 * included), plus an icon for the top severity, and publishes the whole set as a state flow.
 * showUserError and the permission and container helpers add messages through addItem.
 * removeOrigin and clearItems take them away. Every path ends in replaceItem, which swaps the
 * key's entry and republishes. Messages given a duration are removed later by a Timer thread
 * calling removeOrigin, and the synchronized methods make that thread and callers take turns.
 */
package app.gallery


import com.jallalio.unleashed.R
import app.camera.model.MessageListItem
import app.camera.model.MessageListState
import app.settings2.MessageSeverity
import app.settings2.Permissions
import app.settings2.ResourceKey
import app.settings2.UserError
import app.unleashed.Unleashed
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.Timer
import java.util.TimerTask

class NotificationManager2 {
    private val _itemsFlow = MutableStateFlow<List<MessageListState>>(emptyList())
    /**
     * The working copy of the published list. replaceItem is its only writer and is always reached
     * from a synchronized method.
     */
    private var items = emptyList<MessageListState>()
    private var originFlow = MutableStateFlow<String?>(null)
    private var badgeRes = MutableStateFlow<Int?>(null)
    /** The timer of each origin shown with a duration, by key and origin. */
    private val timers = HashMap<Pair<Unleashed?, String>, Timer>()

    @Synchronized
    fun clearItems(unleashed: Unleashed) {
        // The key's entry stays in the list with no icon and no messages. An unknown key is left
        // alone.
        val item = items.find { it.unleashed == unleashed }
        item?.apply {
            replaceItem(unleashed, copy(topIcon = null, messageList = listOf()))
        }
    }

    private fun pickIconRes(list: List<MessageListItem>): Int? {
        // The item whose kind has the largest code sets the icon. An empty list gives null, and so
        // does a winning item with no kind.
        val kind = list.maxByOrNull { it.kind?.code ?: 0 }?.kind
        return when(kind) {
            MessageSeverity.Error -> R.drawable.error
            MessageSeverity.Warning -> R.drawable.warning
            MessageSeverity.Info,
            MessageSeverity.CallToAction -> R.drawable.info
            null -> null
        }
    }

    @Synchronized
    private fun addItem(
        unleashed: Unleashed?,
        originUuid: String,
        kind: MessageSeverity?,
        description: String?,
        error: Int?,
        msDouration: Long?,
        actionButtonText: String?,
        action: (() -> Unit)?,
        ) {
            // Dropping the origin first makes a repeated origin replace its old message instead of
            // adding a second one. The icon is left for pickIconRes below.
            removeOrigin(unleashed, originUuid, false)
            val item = items.find{ it.unleashed == unleashed }

            // compareValues sorts by kind's natural order with null kinds first. The sort is
            // stable, so equal kinds keep their insertion order.
            val list = ((item?.messageList?: emptyList()) + MessageListItem(
                originUuid,
                kind,
                description,
                actionButtonText = actionButtonText,
                action = action
            )).sortedWith(PriorityComparator())

            val topIcon = pickIconRes(list)
            val messageListState = MessageListState(
                unleashed,
                topIcon,
                list
                )
            // With a duration, a new Timer removes this origin after that many milliseconds,
            // running on the Timer's own thread. An earlier timer of the origin is cancelled, so it
            // cannot remove this message.
            timers.remove(unleashed to originUuid)?.cancel()
            msDouration?.apply {
                Timer().also { timers[unleashed to originUuid] = it }.schedule(object: TimerTask() {
                    override fun run() {
                        // removeOrigin is synchronized, so this waits for any call already in
                        // progress on another thread.
                        removeOrigin(unleashed, originUuid)
                    }
                }, msDouration)
            }

            replaceItem(unleashed, messageListState)
    }

    @Synchronized
    fun removeOrigin(unleashed: Unleashed? = null, originId: String, verticalTransition: Boolean = true) {
        val listItem = items.find { it.unleashed == unleashed }
        val messageListState = listItem?.let {
            val newList = it.messageList.toMutableList()
            val originFilter = OriginIdFilter(originId)
            // Every message of that origin is removed, not just the first.
            newList.removeAll(originFilter)
            val sortedList = newList.sortedWith(PriorityOrderComparator())
            it.copy(
                topIcon = if (verticalTransition && it.messageList.size != sortedList.size) {
                    pickIconRes(sortedList)
                } else {
                    it.topIcon
                },
                messageList = sortedList
            )
        }

        // A key with no entry is not created here.
        messageListState?.apply {
            replaceItem(unleashed, this)
        }
    }

    private fun replaceItem(unleashed: Unleashed?, newItem: MessageListState) {
        val list = items.toMutableList()
        val unleashedFilter = EntityKeyFilter(unleashed)
        // The key's old entry is removed and the new one appended, so an updated key moves to the
        // end of the list.
        list.removeAll(unleashedFilter)
        list.add(newItem)
        items = list
        _itemsFlow.value = items.toList()
    }

    fun showUserError(
        unleashed: Unleashed? = null,
        originUuid: String,
        userError: UserError,
        durationMs: Long? = null,
        actionButtonText: String? = null,
        action: (() -> Unit)? = null) {
        addItem(
            unleashed = unleashed,
            originUuid = originUuid,
            kind = userError.errorType,
            description = userError.userString,
            error = userError.errorCode,
            msDouration = durationMs,
            actionButtonText = actionButtonText,
            action = action
            )
    }
    fun showPermissionState(
        unleashed: Unleashed,
        containerType: ResourceKey,
        permissions: Permissions,
        actionButtonText: String? = null,
        action: (() -> Unit)? = null) {
            // inAppError wins over the characteristic error when both are set. With neither, the
            // container type's message is removed. The container type's string is the origin, so
            // each type keeps at most one message per key.
            if (permissions.characteristicError.errorCode != 0 || permissions.inAppError != null) {
                showUserError(
                    unleashed = unleashed,
                    originUuid = containerType.toString(),
                    userError = permissions.inAppError?:permissions.characteristicError,
                    actionButtonText = actionButtonText,
                    action = action
                )
            } else {
                    removeOrigin(unleashed, containerType.toString())
            }
    }

    fun showContainerState(
        unleashed: Unleashed,
        containerType: ResourceKey,
        isAvailable: Boolean,
        isWriteable: Boolean,
        permissions: Permissions,
        actionButtonText: String? = null,
        action: (() -> Unit)? = null) {
        // Here the characteristic error counts only while the container is available and
        // writeable, whereas inAppError always shows. Example: isAvailable false, errorCode 5 and
        // no inAppError removes the message.
        if ((isAvailable && isWriteable && permissions.characteristicError.errorCode != 0) ||
            (permissions.inAppError != null)) {
            showUserError(
                unleashed = unleashed,
                originUuid = containerType.toString(),
                userError = permissions.inAppError?:permissions.characteristicError,
                actionButtonText = actionButtonText,
                action = action
            )
        } else {
            removeOrigin(unleashed, containerType.toString())
        }
    }

    /**
     * A function object passed to removeAll that matches items by origin id.
     */
    private class OriginIdFilter(private val originId: String) : ((MessageListItem) -> Boolean) {
        override fun invoke(p1: MessageListItem): Boolean {
            return p1.originUuid == originId
        }
    }

    private class EntityKeyFilter(private val unleashed: Unleashed?) : ((MessageListState) -> Boolean) {
        override fun invoke(p1: MessageListState): Boolean {
            return p1.unleashed == unleashed
        }
    }

    val itemsFlow: StateFlow<List<MessageListState>>
        get() = _itemsFlow

    /**
     * Orders exactly as PriorityComparator does. removeOrigin uses this one and addItem uses the
     * other.
     */
    class PriorityOrderComparator: Comparator<MessageListItem> {
        override fun compare(p0: MessageListItem, p1: MessageListItem): Int {
            val kind0 = p0.kind
            val kind1 = p1.kind
            return compareValues(kind0, kind1)
        }
    }

    class PriorityComparator: Comparator<MessageListItem> {
        override fun compare(p0: MessageListItem, p1: MessageListItem): Int {
            val kind0 = p0.kind
            val kind1 = p1.kind
            return compareValues(kind0, kind1)
        }
    }
}
