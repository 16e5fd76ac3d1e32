/*
 * Registers UnifiedToolViewModel in Hilt's ViewModel maps. BindsModule binds the class key to the
 * instance as a ViewModel, and KeyModule puts the same key into the key set with a constant true
 * value.
 */
package com.ralrenor.feature.unified;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UnifiedToolViewModel_HiltModules {
  private UnifiedToolViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The LazyClassKey here must name the same class as KeyModule's, so both entries line up.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(UnifiedToolViewModel.class)
    public abstract ViewModel binds(UnifiedToolViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(UnifiedToolViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
