/*
 * Records the current UTC moment once, at construction, as whole days since 2000-01-01 00:00 and
 * milliseconds into that day, and packs both into eight bytes.
 */
package app.camera.settings;

import java.nio.ByteBuffer;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

public class EpochTimestamp {
    private final static LocalDateTime EPOCH = LocalDateTime.of(2000, 1, 1, 0, 0);
    private final int days;
    private final int millisOfDay;

    public EpochTimestamp() {
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        days = (int) ChronoUnit.DAYS.between(EPOCH, now);
        millisOfDay = now.get(ChronoField.MILLI_OF_DAY);
    }

    /**
     * For 2000-01-02 00:00:01.500 UTC, days is 1 and millisOfDay is 1500, giving 00 00 00 01 00 00
     * 05 DC, each int big-endian as ByteBuffer writes by default.
     */
    public byte[] toBytes() {
        byte[] dayBytes = ByteBuffer.allocate(Integer.BYTES).putInt(days).array();
        byte[] millisBytes = ByteBuffer.allocate(Integer.BYTES).putInt(millisOfDay).array();

        return new byte[] {dayBytes[0], dayBytes[1], dayBytes[2], dayBytes[3],
                    millisBytes[0], millisBytes[1], millisBytes[2], millisBytes[3]};
    }
}
