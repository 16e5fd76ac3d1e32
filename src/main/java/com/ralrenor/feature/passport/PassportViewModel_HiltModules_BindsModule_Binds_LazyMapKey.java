package com.ralrenor.feature.passport;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The @LazyClassKey of PassportViewModel_HiltModules.BindsModule, by name, so the map key does not load
 * PassportViewModel until the map is read.
 */
@IdentifierNameString
public final class PassportViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralrenor.feature.passport.PassportViewModel";

  @KeepFieldType
  PassportViewModel keepFieldType;
}
