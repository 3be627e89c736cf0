/*
 * Declares a public class with no fields or methods.
 */
package com.zaltaro.common;

public class AppConstants {
}
