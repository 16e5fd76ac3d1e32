/*
 * Supplies HistoryViewModel objects: get fetches a HistoryDao from the held provider and passes it
 * to newInstance, so each call constructs a new view model.
 */
package com.ralrenor.feature.history;

import com.ralrenor.core.data.database.HistoryDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<HistoryDao> historyDaoProvider;

  public HistoryViewModel_Factory(Provider<HistoryDao> historyDaoProvider) {
    this.historyDaoProvider = historyDaoProvider;
  }

  @Override
  public HistoryViewModel get() {
    return newInstance(historyDaoProvider.get());
  }

  public static HistoryViewModel_Factory create(Provider<HistoryDao> historyDaoProvider) {
    return new HistoryViewModel_Factory(historyDaoProvider);
  }

  /**
   * Builds directly from a DAO already in hand, with no provider involved.
   */
  public static HistoryViewModel newInstance(HistoryDao historyDao) {
    return new HistoryViewModel(historyDao);
  }
}
