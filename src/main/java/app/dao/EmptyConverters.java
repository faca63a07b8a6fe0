/*
 * Returns an empty, immutable list as the required converter classes.
 */
package app.dao;

import java.util.Collections;
import java.util.List;

public final class EmptyConverters implements ConverterProvider {
    public static List<Class<?>> requiredConverters() {
        return Collections.emptyList();
    }
}
