/*
 * Contract through which a component performs field injection into App.
 */
package com.ralrenor;

public interface App_GeneratedInjector {
  void injectApp(App app);
}
