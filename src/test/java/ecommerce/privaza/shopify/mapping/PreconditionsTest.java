/*
 * Pins two helpers of Preconditions. checkNotEmpty throws NullPointerException for a null list and
 * IllegalArgumentException for an empty one, but returns a blank string unchanged. mapAll maps
 * every element in order and keeps the nulls the mapper returns.
 */
package ecommerce.privaza.shopify.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class PreconditionsTest {

    @Test
    public void emptyAndNullAreToldApart() {
        assertThrows(NullPointerException.class, () -> Preconditions.checkNotEmpty((List<String>) null, "x"));
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkNotEmpty(Collections.emptyList(), "x"));
        assertEquals(" ", Preconditions.checkNotEmpty(" ", "x"));
    }

    @Test
    public void mapAllKeepsOrderAndNulls() {
        List<String> out = Preconditions.mapAll(Arrays.asList(1, 2, 3), i -> i == 2 ? null : "v" + i);
        assertEquals(Arrays.asList("v1", null, "v3"), out);
    }
}
