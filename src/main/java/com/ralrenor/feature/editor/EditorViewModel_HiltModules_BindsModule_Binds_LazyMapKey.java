package com.ralrenor.feature.editor;

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

/**
 * The @LazyClassKey of EditorViewModel_HiltModules.BindsModule, by name, so the map key does not load
 * EditorViewModel until the map is read.
 */
@IdentifierNameString
public final class EditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralrenor.feature.editor.EditorViewModel";

  @KeepFieldType
  EditorViewModel keepFieldType;
}
