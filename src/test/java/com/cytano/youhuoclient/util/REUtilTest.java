/*
 * Checks REUtil's phone, password and ID-number validators against accepted and rejected samples,
 * including null. Each rejected value is passed as the assertion message, so a failure names the
 * input.
 */
package com.cytano.youhuoclient.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class REUtilTest {

    @Test
    public void mobileNumber() {
        assertTrue(REUtil.isMobileNum("13800138000"));
        assertTrue(REUtil.isMobileNum("19912345678"));
        // Refused: null, empty, a second digit of 2, 10 and 12 digits, a letter, and a leading
        // space.
        for (String s : new String[] {null, "", "12800138000", "1380013800", "138001380001", "1380013800a", " 13800138000"}) {
            assertFalse(s, REUtil.isMobileNum(s));
        }
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        assertTrue(REUtil.isMobilePassword("123456"));
        assertTrue(REUtil.isMobilePassword("abcDEF1234567890"));
        // Refused: 5 and 17 characters, a space, an underscore, and non-Latin letters.
        for (String s : new String[] {null, "12345", "abcDEF12345678901", "abc 123", "abc_123", "密码123456"}) {
            assertFalse(s, REUtil.isMobilePassword(s));
        }
    }

    @Test
    public void idNumberCheckDigitAndOldForm() {
        // An 18-digit number ending in a check X of either case is accepted, as is the 15-digit
        // old form.
        assertTrue(REUtil.isIDCardNum("11010519491231002X"));
        assertTrue(REUtil.isIDCardNum("11010519491231002x"));
        assertTrue(REUtil.isIDCardNum("440308199001011239"));
        assertTrue(REUtil.isIDCardNum("110105491231002"));
        // Refused: a wrong final check character, 16 or 19 digits, an X on the 15-digit form, and
        // a letter other than X.
        for (String s : new String[] {null, "", "110105194912310021", "440308199001011238", "44030819900101123X",
                "1101054912310021", "11010549123100X", "4403081990010112391", "44030819900101123a"}) {
            assertFalse(s, REUtil.isIDCardNum(s));
        }
    }
}
