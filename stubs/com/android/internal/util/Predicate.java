/*
 * Stand-in for Android's hidden Predicate interface, which ACRA 4.9.2 uses (IOUtils, LogCatCollector)
 * and which the platform dropped at API 30 (ACRA/acra#785): without it ACRA.init fails there.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
