/*
 * Checks by reflection that the public fields of DrawableIds, sorted by name, hold strictly rising
 * values, so no two ids are equal.
 */
package app.drawables;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

class DrawableIdsTest {

    @Test
    void idsAreDistinctAndRiseWithTheNames() throws IllegalAccessException {
        // Returns public fields in no fixed order, hence the sort by name.
        Field[] fields = DrawableIds.class.getFields();
        Arrays.sort(fields, Comparator.comparing(Field::getName));
        // A long below every int, so the first field always passes.
        long previous = Long.MIN_VALUE;
        for (Field field : fields) {
            int id = field.getInt(null);
            assertTrue(id > previous, field.getName());
            previous = id;
        }
    }
}
