/*
 * Unit-tests Controller without Android: which range and amount strings verifyInput accepts, how
 * getNumbersString joins its numbers, and the one-shot effect of the cancel flag.
 */
package com.daltevo.randomnumbergenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ControllerTest {

    /**
     * JUnit builds a new test instance for each test method, so a cancel flag set in one test does
     * not reach another.
     */
    private final Controller controller = new Controller();

    @Test
    public void verifyInputAcceptsOnlyAFilledRangeWithAFittingAmount() {
        assertTrue(controller.verifyInput("5", "10", "6"));
        assertTrue(controller.verifyInput("-3", "-3", "1"));
        assertFalse(controller.verifyInput("", "10", "1"));
        assertFalse(controller.verifyInput("5", "", "1"));
        assertFalse(controller.verifyInput("5", "10", ""));
        assertFalse(controller.verifyInput("10", "5", "1"));
        assertFalse(controller.verifyInput("5", "10", "0"));
        // The amount may not exceed the range's size: 5 to 10 holds six integers, so 6 passes and
        // 7 fails.
        assertFalse(controller.verifyInput("5", "10", "7"));
        assertFalse(controller.verifyInput("-", "10", "1"));
        // 99999999999 exceeds int's maximum of 2147483647, so it must fail as input.
        assertFalse(controller.verifyInput("5", "99999999999", "1"));
    }

    @Test
    public void getNumbersStringSeparatesNumbersWithCommas() {
        assertEquals("7", controller.getNumbersString(7, 7, 1));
        // When the amount equals the range's size, the output is fixed, which allows an exact
        // match: -2 to 0 holds three numbers.
        assertEquals("-2, -1, 0", controller.getNumbersString(-2, 0, 3));
    }

    @Test
    public void cancelEmptiesOnlyTheNextResult() {
        controller.setIsCancelled(true);
        // The flag empties this one result; the identical call below shows that it was cleared.
        assertEquals("", controller.getNumbersString(1, 3, 3));
        assertEquals("1, 2, 3", controller.getNumbersString(1, 3, 3));
    }
}
