/*
 * Checks that a Double assigned to a TwfProperty under type 4 comes back equal from get(4).
 */
package com.fs.dev.flow;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TwfPropertyTest {

    @Test
    public void aNumberAssignedAsType4IsWhatGetReturns() throws Exception {
        TwfProperty property = new TwfProperty("G", "amount", 4, null, null, 0f, null);
        property.assignValues(4, "amount", new Double(2.345));
        assertEquals(new Double(2.345), property.get(4));
    }
}
