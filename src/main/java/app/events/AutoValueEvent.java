/*
 * Immutable event value with an optional integer code, a required payload and a required priority,
 * read back through the Event getters. The constructor throws NullPointerException for a null
 * payload or priority, so equals and hashCode only null-check the code.
 */
package app.events;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Priority;

final class AutoValueEvent<T> extends Event<T> {

    /**
     * May be null; equals, hashCode and toString each handle a null code.
     */
    private final Integer code;

    private final T payload;

    private final Priority priority;

    AutoValueEvent(Integer code, T payload, Priority priority) {
        this.code = code;
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public T getPayload() {
        return payload;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any Event implementation, so this equals another Event type whose code, payload
        // and priority are all equal.
        if (o instanceof Event<?>) {
            Event<?> that = (Event<?>) o;
            return ((this.code == null) ? (that.getCode() == null) : this.code.equals(that.getCode()))
                    && this.payload.equals(that.getPayload())
                    && this.priority.equals(that.getPriority());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiply-then-XOR per field, with a null code adding 0. Example: code 5 gives 1000003 ^
        // 5 = 1000006 before the next multiply; later products wrap in int arithmetic.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (code == null) ? 0 : code.hashCode();
        h$ *= 1000003;
        h$ ^= payload.hashCode();
        h$ *= 1000003;
        h$ ^= priority.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "Event{"
                + "code=" + code + ", "
                + "payload=" + payload + ", "
                + "priority=" + priority
                + "}";
    }

}
