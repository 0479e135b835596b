package com.lanranex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void toMD5GivesTwoLowercaseHexDigitsPerByte() {
        AppUtils utils = new AppUtils(RuntimeEnvironment.getApplication());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", utils.toMD5("abc".getBytes()));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", utils.toMD5(new byte[0]));
    }

    @Test
    public void roundHalfUpUsesTheExactBinaryValue() {
        AppUtils utils = new AppUtils(RuntimeEnvironment.getApplication());
        assertEquals(1.3, utils.RoundHalfUp(1.25, 1), 0);
        assertEquals(2.67, utils.RoundHalfUp(2.675, 2), 0);
    }
}
