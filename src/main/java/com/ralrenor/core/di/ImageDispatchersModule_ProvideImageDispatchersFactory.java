/*
 * Adapts ImageDispatchersModule.provideImageDispatchers to Dagger's Factory: get() obtains a
 * MemoryBudget from its provider and hands it to the module, which sizes the dispatchers from that
 * budget and the processor count.
 */
package com.ralrenor.core.di;

import com.ralrenor.core.concurrency.ImageDispatchers;
import com.ralrenor.core.image.decode.MemoryBudget;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ImageDispatchersModule_ProvideImageDispatchersFactory implements Factory<ImageDispatchers> {
  private final Provider<MemoryBudget> budgetProvider;

  public ImageDispatchersModule_ProvideImageDispatchersFactory(Provider<MemoryBudget> budgetProvider) {
    this.budgetProvider = budgetProvider;
  }

  @Override
  public ImageDispatchers get() {
    // Each call builds new dispatchers, because this class holds only the budget provider.
    return provideImageDispatchers(budgetProvider.get());
  }

  public static ImageDispatchersModule_ProvideImageDispatchersFactory create(Provider<MemoryBudget> budgetProvider) {
    return new ImageDispatchersModule_ProvideImageDispatchersFactory(budgetProvider);
  }

  public static ImageDispatchers provideImageDispatchers(MemoryBudget budget) {
    // A null result from the module throws here.
    return Preconditions.checkNotNullFromProvides(ImageDispatchersModule.INSTANCE.provideImageDispatchers(budget));
  }
}
