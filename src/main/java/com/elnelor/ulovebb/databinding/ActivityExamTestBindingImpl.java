/*
 * Adds nothing: it narrows the component to DataBindingComponent and passes it, with the root, to
 * ActivityExamTestBinding.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityExamTestBindingImpl extends ActivityExamTestBinding {
  public ActivityExamTestBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
