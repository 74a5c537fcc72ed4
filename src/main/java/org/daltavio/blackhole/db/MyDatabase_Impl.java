/*
 * Concrete database subclass whose only field is set at construction from a SharedLambda wrapping
 * this instance.
 */
package org.daltavio.blackhole.db;

import common.SharedLambda;

import X3.k_2;

import androidx.datastore.preferences.protobuf.l0_2;

public final class MyDatabase_Impl extends MyDatabase {
    private final k_2 _blacklist$delegate = l0_2.r(new SharedLambda(this));
}
