/*
 * Builds UnifiedToolViewModel objects from four providers, for the context, image processor, save
 * gateway and history DAO, stored at construction. Each get call asks all four for a value in that
 * order and passes them to newInstance, which calls the constructor directly. create wraps the
 * providers in a new factory, so nothing is built until get runs.
 */
package com.ralrenor.feature.unified;

import android.content.Context;

import com.ralrenor.core.data.database.HistoryDao;
import com.ralrenor.core.storage.SaveGateway;
import com.ralrenor.domain.engine.ImageProcessor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UnifiedToolViewModel_Factory implements Factory<UnifiedToolViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ImageProcessor> imageProcessorProvider;

  private final Provider<SaveGateway> saveGatewayProvider;

  private final Provider<HistoryDao> historyDaoProvider;

  public UnifiedToolViewModel_Factory(Provider<Context> contextProvider,
      Provider<ImageProcessor> imageProcessorProvider, Provider<SaveGateway> saveGatewayProvider,
      Provider<HistoryDao> historyDaoProvider) {
    this.contextProvider = contextProvider;
    this.imageProcessorProvider = imageProcessorProvider;
    this.saveGatewayProvider = saveGatewayProvider;
    this.historyDaoProvider = historyDaoProvider;
  }

  @Override
  public UnifiedToolViewModel get() {
    // The argument order must match the UnifiedToolViewModel constructor. Adding a dependency
    // needs a provider field, a constructor and create parameter, and a get call here.
    return newInstance(contextProvider.get(), imageProcessorProvider.get(), saveGatewayProvider.get(), historyDaoProvider.get());
  }

  public static UnifiedToolViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ImageProcessor> imageProcessorProvider, Provider<SaveGateway> saveGatewayProvider,
      Provider<HistoryDao> historyDaoProvider) {
    return new UnifiedToolViewModel_Factory(contextProvider, imageProcessorProvider, saveGatewayProvider, historyDaoProvider);
  }

  /**
   * Static and provider-free, so callers that already hold all four dependencies can build the
   * view model without a factory.
   */
  public static UnifiedToolViewModel newInstance(Context context, ImageProcessor imageProcessor,
      SaveGateway saveGateway, HistoryDao historyDao) {
    return new UnifiedToolViewModel(context, imageProcessor, saveGateway, historyDao);
  }
}
