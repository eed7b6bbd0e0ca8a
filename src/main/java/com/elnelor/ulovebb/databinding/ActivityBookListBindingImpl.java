/*
 * Adds nothing: it narrows the component to DataBindingComponent and hands it, with the root, to
 * ActivityBookListBinding.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityBookListBindingImpl extends ActivityBookListBinding {
  public ActivityBookListBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
