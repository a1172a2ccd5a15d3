package a5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class E2Test {

    @Test
    public void aCopiesTheCollectionIntoANewArray() {
        assertArrayEquals(new Object[] {"x", "y", "z"}, e_2.a(Arrays.asList("x", "y", "z")));
        assertEquals(0, e_2.a(Collections.emptyList()).length);
    }

    @Test
    public void bFillsALargerArrayAndEndsItWithNull() {
        Object[] given = {"old", "old", "old", "old"};
        Object[] result = e_2.b(Arrays.asList("x", "y"), given);
        assertSame(given, result);
        assertArrayEquals(new Object[] {"x", "y", null, "old"}, result);
    }

    @Test
    public void bMakesANewArrayOfTheGivenTypeWhenTheGivenOneIsSmaller() {
        List<String> source = Arrays.asList("x", "y", "z");
        Object[] result = e_2.b(source, new String[1]);
        assertEquals(String[].class, result.getClass());
        assertArrayEquals(new Object[] {"x", "y", "z"}, result);
    }

    @Test
    public void bMarksAnEmptyCollectionWithNullAtTheStart() {
        Object[] given = {"old", "old"};
        e_2.b(Collections.emptyList(), given);
        assertNull(given[0]);
        assertEquals("old", given[1]);
    }
}
