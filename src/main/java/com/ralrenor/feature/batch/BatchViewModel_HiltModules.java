package com.ralrenor.feature.batch;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BatchViewModel_HiltModules {
  private BatchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts BatchViewModel into the ViewModel map, keyed by its class, so it can be found by type.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BatchViewModel.class)
    public abstract ViewModel binds(BatchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the presence of this key matters; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(BatchViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
