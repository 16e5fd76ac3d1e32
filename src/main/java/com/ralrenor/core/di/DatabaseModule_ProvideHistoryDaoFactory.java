/*
 * Adapts DatabaseModule.provideHistoryDao to Dagger's Factory: each get() takes the database from
 * its provider and asks the module for that database's HistoryDao.
 */
package com.ralrenor.core.di;

import com.ralrenor.core.data.database.AppDatabase;
import com.ralrenor.core.data.database.HistoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideHistoryDaoFactory implements Factory<HistoryDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideHistoryDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public HistoryDao get() {
    // Nothing is cached here, so each call fetches the database and then a DAO from it.
    return provideHistoryDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideHistoryDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideHistoryDaoFactory(databaseProvider);
  }

  public static HistoryDao provideHistoryDao(AppDatabase database) {
    // A null DAO from the module throws here instead of being returned.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideHistoryDao(database));
  }
}
