/*
 * Adds nothing: it narrows the component to DataBindingComponent and passes it, with the root, to
 * ActivityMainListBinding.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityMainListBindingImpl extends ActivityMainListBinding {
  public ActivityMainListBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
