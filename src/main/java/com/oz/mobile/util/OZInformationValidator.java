/*
 * Static checks for sign-in fields: an email must be non-empty and match the platform's email
 * pattern, and a password must be non-null and at least MIN_PASSWORD_LENGTH long.
 */
package com.oz.mobile.util;

import android.text.TextUtils;
import android.util.Patterns;

public class OZInformationValidator {

    private static final int MIN_PASSWORD_LENGTH = 7;

    public static boolean isEmailAddressValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password needs at least 7 characters.
     */
    public static boolean isPasswordValid(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
