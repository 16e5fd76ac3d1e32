/*
 * Supplies BatchViewModel objects: get resolves three providers and passes their results to
 * newInstance, which calls the constructor, so every get call creates a new view model.
 */
package com.ralrenor.feature.batch;

import com.ralrenor.core.data.database.HistoryDao;
import com.ralrenor.core.storage.SaveGateway;
import com.ralrenor.domain.engine.BatchProcessor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BatchViewModel_Factory implements Factory<BatchViewModel> {
  /**
   * Holding providers rather than values defers every lookup until get runs.
   */
  private final Provider<BatchProcessor> processorProvider;

  private final Provider<SaveGateway> saveGatewayProvider;

  private final Provider<HistoryDao> historyDaoProvider;

  public BatchViewModel_Factory(Provider<BatchProcessor> processorProvider,
      Provider<SaveGateway> saveGatewayProvider, Provider<HistoryDao> historyDaoProvider) {
    this.processorProvider = processorProvider;
    this.saveGatewayProvider = saveGatewayProvider;
    this.historyDaoProvider = historyDaoProvider;
  }

  @Override
  public BatchViewModel get() {
    // Java evaluates arguments left to right, so the processor is resolved first, then the save
    // gateway, then the history DAO; if one provider throws, the later ones are never asked.
    return newInstance(processorProvider.get(), saveGatewayProvider.get(), historyDaoProvider.get());
  }

  public static BatchViewModel_Factory create(Provider<BatchProcessor> processorProvider,
      Provider<SaveGateway> saveGatewayProvider, Provider<HistoryDao> historyDaoProvider) {
    return new BatchViewModel_Factory(processorProvider, saveGatewayProvider, historyDaoProvider);
  }

  public static BatchViewModel newInstance(BatchProcessor processor, SaveGateway saveGateway,
      HistoryDao historyDao) {
    return new BatchViewModel(processor, saveGateway, historyDao);
  }
}
