/*
 * Adds nothing: it narrows the component to DataBindingComponent and passes it, with the root, to
 * ActivityAnswerBinding.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityAnswerBindingImpl extends ActivityAnswerBinding {
  public ActivityAnswerBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
