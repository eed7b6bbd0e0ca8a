/*
 * Concrete ActivityTrackBinding that forwards its component and root view to the abstract
 * constructor.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityTrackBindingImpl extends ActivityTrackBinding {
  public ActivityTrackBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
