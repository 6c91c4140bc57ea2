/*
 * Holds one process-wide PerformanceMonitor, a DefaultPerformanceMonitor created when the class
 * loads, shared through a static field.
 */
package com.lorrenia.quasato.framework;

import com.lorrenia.framework.utils.performance.DefaultPerformanceMonitor;
import com.lorrenia.framework.utils.performance.PerformanceMonitor;

public final class PerformanceHolder {
    public static final PerformanceMonitor monitor = new DefaultPerformanceMonitor();
}
