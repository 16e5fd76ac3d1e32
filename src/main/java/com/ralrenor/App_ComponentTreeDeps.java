/*
 * Empty final class with no fields, methods or state.
 */
package com.ralrenor;

public final class App_ComponentTreeDeps {
}
