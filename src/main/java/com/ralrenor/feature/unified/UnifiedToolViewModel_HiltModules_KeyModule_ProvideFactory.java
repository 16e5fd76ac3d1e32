/*
 * Supplies KeyModule's constant true as a Dagger factory. create returns one shared instance held
 * in a nested class, which Java builds on first use.
 */
package com.ralrenor.feature.unified;

import dagger.internal.Factory;

public final class UnifiedToolViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UnifiedToolViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UnifiedToolViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final UnifiedToolViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UnifiedToolViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
