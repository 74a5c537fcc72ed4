/*
 * Abstract database base that holds only per-instance state: a thread-safe reference count, an
 * initialized flag, a per-thread slot and an insertion-ordered listener map.
 */
package org.daltavio.blackhole.db;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MyDatabase {
    private final AtomicInteger referenceCounter = new AtomicInteger(0);
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final ThreadLocal<Object> statement = new ThreadLocal<>();
    private final Map<Object, Object> transactionListener = new LinkedHashMap<>();
}
