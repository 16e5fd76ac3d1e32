/*
 * Supplies EditorViewModel objects from five providers: an Android Context, an image source
 * inspector, a bitmap decoder, a save gateway and a history DAO. get resolves each one and passes
 * them to newInstance, which calls the constructor, so each get call builds a new view model.
 */
package com.ralrenor.feature.editor;

import android.content.Context;

import com.ralrenor.core.data.database.HistoryDao;
import com.ralrenor.core.image.decode.BitmapDecoder;
import com.ralrenor.core.image.decode.ImageSourceInspector;
import com.ralrenor.core.storage.SaveGateway;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditorViewModel_Factory implements Factory<EditorViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ImageSourceInspector> inspectorProvider;

  private final Provider<BitmapDecoder> decoderProvider;

  private final Provider<SaveGateway> saveGatewayProvider;

  private final Provider<HistoryDao> historyDaoProvider;

  public EditorViewModel_Factory(Provider<Context> contextProvider,
      Provider<ImageSourceInspector> inspectorProvider, Provider<BitmapDecoder> decoderProvider,
      Provider<SaveGateway> saveGatewayProvider, Provider<HistoryDao> historyDaoProvider) {
    this.contextProvider = contextProvider;
    this.inspectorProvider = inspectorProvider;
    this.decoderProvider = decoderProvider;
    this.saveGatewayProvider = saveGatewayProvider;
    this.historyDaoProvider = historyDaoProvider;
  }

  @Override
  public EditorViewModel get() {
    // Arguments resolve left to right in the constructor's order: context, inspector, decoder,
    // save gateway, then history DAO; if one provider throws, the ones after it are not asked.
    return newInstance(contextProvider.get(), inspectorProvider.get(), decoderProvider.get(), saveGatewayProvider.get(), historyDaoProvider.get());
  }

  public static EditorViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ImageSourceInspector> inspectorProvider, Provider<BitmapDecoder> decoderProvider,
      Provider<SaveGateway> saveGatewayProvider, Provider<HistoryDao> historyDaoProvider) {
    return new EditorViewModel_Factory(contextProvider, inspectorProvider, decoderProvider, saveGatewayProvider, historyDaoProvider);
  }

  /**
   * Static entry point for building the view model from values already in hand; the parameter
   * order must match the constructor's.
   */
  public static EditorViewModel newInstance(Context context, ImageSourceInspector inspector,
      BitmapDecoder decoder, SaveGateway saveGateway, HistoryDao historyDao) {
    return new EditorViewModel(context, inspector, decoder, saveGateway, historyDao);
  }
}
