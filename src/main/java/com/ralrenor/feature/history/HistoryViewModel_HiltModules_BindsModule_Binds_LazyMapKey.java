package com.ralrenor.feature.history;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The @LazyClassKey of HistoryViewModel_HiltModules.BindsModule, by name, so the map key does not load
 * HistoryViewModel until the map is read.
 */
@IdentifierNameString
public final class HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralrenor.feature.history.HistoryViewModel";

  @KeepFieldType
  HistoryViewModel keepFieldType;
}
