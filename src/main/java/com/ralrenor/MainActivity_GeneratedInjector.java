/*
 * Contract through which a component performs field injection into MainActivity.
 */
package com.ralrenor;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
