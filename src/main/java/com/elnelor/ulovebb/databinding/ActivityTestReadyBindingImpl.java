/*
 * Concrete ActivityTestReadyBinding that passes its component and root view unchanged to the
 * abstract constructor.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityTestReadyBindingImpl extends ActivityTestReadyBinding {
  public ActivityTestReadyBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
