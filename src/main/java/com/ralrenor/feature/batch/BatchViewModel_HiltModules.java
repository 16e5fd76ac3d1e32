/*
 * Registers BatchViewModel for Hilt's view model creation with two modules: BindsModule puts the
 * injected view model into the ViewModel map under its class key, and KeyModule adds the same
 * class key to the key set.
 */
package com.ralrenor.feature.batch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BatchViewModel_HiltModules {
  /**
   * Holder only; the private constructor keeps it from being instantiated.
   */
  private BatchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(BatchViewModel.class)
    public abstract ViewModel binds(BatchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(BatchViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
