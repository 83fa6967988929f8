/*
 * Converts epoch milliseconds to a LocalDateTime in the JVM default zone, and returns null for the
 * -1 marker that means no date.
 */
package de.zalrono.authentication.jwt.claims;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.TimeZone;

public final class DateConversion {

    LocalDateTime getLocalDateTimeFromMilliseconds(long milliseconds) {
        return milliseconds == -1L ? null : LocalDateTime.ofInstant(Instant.ofEpochMilli(milliseconds), TimeZone.getDefault().toZoneId());
    }

}
