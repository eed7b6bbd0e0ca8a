/*
 * Adds nothing: it narrows the component to DataBindingComponent and passes it, with the root, to
 * ActivityDicBinding.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityDicBindingImpl extends ActivityDicBinding {
  public ActivityDicBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
