/*
 * Adds nothing: it narrows the component to DataBindingComponent and passes it, with the root, to
 * ActivityMovieBinding.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class ActivityMovieBindingImpl extends ActivityMovieBinding {
  public ActivityMovieBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
