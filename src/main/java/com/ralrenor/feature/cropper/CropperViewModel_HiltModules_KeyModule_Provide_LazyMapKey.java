package com.ralrenor.feature.cropper;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The @LazyClassKey of CropperViewModel_HiltModules.KeyModule, by name, so the map key does not load
 * CropperViewModel until the map is read.
 */
@IdentifierNameString
public final class CropperViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralrenor.feature.cropper.CropperViewModel";

  @KeepFieldType
  CropperViewModel keepFieldType;
}
