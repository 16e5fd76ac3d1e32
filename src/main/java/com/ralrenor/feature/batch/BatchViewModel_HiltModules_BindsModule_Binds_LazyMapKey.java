package com.ralrenor.feature.batch;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The @LazyClassKey of BatchViewModel_HiltModules.BindsModule, by name, so the map key does not load
 * BatchViewModel until the map is read.
 */
@IdentifierNameString
public final class BatchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralrenor.feature.batch.BatchViewModel";

  @KeepFieldType
  BatchViewModel keepFieldType;
}
