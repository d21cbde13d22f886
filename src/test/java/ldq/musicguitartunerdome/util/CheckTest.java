/*
 * Covers the boundary cases of Check and MD5: the length limits of a password, the length and
 * digit rule of an SMS code, and the text format of an MD5 result.
 */
package ldq.musicguitartunerdome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckTest {

    @Test
    public void passwordIsSixToSixteenCharacters() {
        // Five and seventeen characters fail, while six and sixteen pass, so both ends of the 6–16
        // range are pinned.
        assertFalse(Check.checkPassword("12345"));
        assertTrue(Check.checkPassword("123456"));
        assertTrue(Check.checkPassword("abcdefgh12345678"));
        assertFalse(Check.checkPassword("abcdefgh123456789"));
    }

    @Test
    public void smsCodeIsFourToSixDigits() {
        assertTrue(Check.checkValidCode("4821"));
        assertTrue(Check.checkValidCode("482193"));
        assertFalse(Check.checkValidCode("482"));
        assertFalse(Check.checkValidCode("48a1"));
        assertFalse(Check.checkValidCode(""));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The hash is compared as a 32-character lowercase hex string.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.md5("123456"));
    }
}
