/*
 * A view binding for BaseActivity that only holds the activity until unbind. Subclass bindings
 * extend it and call through to this unbind.
 */
package com.galrovan.music.ui.base;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

/**
 * BaseActivity binds no views of its own; subclass bindings extend this one.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;
  }

  @Override
  public void unbind() {
    // A second unbind throws, so unbind must be called exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
