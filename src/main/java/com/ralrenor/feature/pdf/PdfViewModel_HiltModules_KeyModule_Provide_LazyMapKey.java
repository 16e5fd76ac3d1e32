package com.ralrenor.feature.pdf;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The @LazyClassKey of PdfViewModel_HiltModules.KeyModule, by name, so the map key does not load
 * PdfViewModel until the map is read.
 */
@IdentifierNameString
public final class PdfViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralrenor.feature.pdf.PdfViewModel";

  @KeepFieldType
  PdfViewModel keepFieldType;
}
