/*
 * Adapts ImageDispatchersModule.provideMemoryBudget to Dagger's Factory: get() reads a Context and
 * the module turns the device's memory class into bytes; for example, a class of 256 gives
 * 268435456.
 */
package com.ralrenor.core.di;

import android.content.Context;

import com.ralrenor.core.image.decode.MemoryBudget;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ImageDispatchersModule_ProvideMemoryBudgetFactory implements Factory<MemoryBudget> {
  private final Provider<Context> contextProvider;

  public ImageDispatchersModule_ProvideMemoryBudgetFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MemoryBudget get() {
    // The activity manager is queried again on every call, and nothing is cached.
    return provideMemoryBudget(contextProvider.get());
  }

  public static ImageDispatchersModule_ProvideMemoryBudgetFactory create(Provider<Context> contextProvider) {
    return new ImageDispatchersModule_ProvideMemoryBudgetFactory(contextProvider);
  }

  public static MemoryBudget provideMemoryBudget(Context context) {
    // A null budget throws here.
    return Preconditions.checkNotNullFromProvides(ImageDispatchersModule.INSTANCE.provideMemoryBudget(context));
  }
}
