package com.oz.mobile.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OZInformationValidatorTest {

    @Test
    public void emailNeedsANameAnAtAndADomain() {
        assertTrue(OZInformationValidator.isEmailAddressValid("fan@example.org"));
        assertFalse(OZInformationValidator.isEmailAddressValid("fan.example.org"));
        assertFalse(OZInformationValidator.isEmailAddressValid("fan@"));
        assertFalse(OZInformationValidator.isEmailAddressValid(""));
    }

    @Test
    public void passwordNeedsAtLeastSevenCharacters() {
        assertTrue(OZInformationValidator.isPasswordValid("abc1234"));
        assertFalse(OZInformationValidator.isPasswordValid("abc123"));
    }
}
