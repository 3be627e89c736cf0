package com.zaltaro.common;

/**
 * Soft keyboard helper of the login and bind screens; they only hold a field of it.
 */
public class KeyboardUtil {
}
