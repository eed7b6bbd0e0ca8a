/*
 * Concrete ActivityVideoBinding that forwards its component and root view to the abstract
 * constructor.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityVideoBindingImpl extends ActivityVideoBinding {
  public ActivityVideoBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
