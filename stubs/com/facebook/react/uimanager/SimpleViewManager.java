// Stands in for React Native's com.facebook.react.uimanager.SimpleViewManager.
package com.facebook.react.uimanager;

import android.view.View;

/**
 * A view manager whose views lay out no children of their own.
 */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
