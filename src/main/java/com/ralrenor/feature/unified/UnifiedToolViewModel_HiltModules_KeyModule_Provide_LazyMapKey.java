package com.ralrenor.feature.unified;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The @LazyClassKey of UnifiedToolViewModel_HiltModules.KeyModule, by name, so the map key does not load
 * UnifiedToolViewModel until the map is read.
 */
@IdentifierNameString
public final class UnifiedToolViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralrenor.feature.unified.UnifiedToolViewModel";

  @KeepFieldType
  UnifiedToolViewModel keepFieldType;
}
