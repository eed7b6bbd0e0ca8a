/*
 * Keeps direct references to the layout's views, each looked up once by id on the root while the
 * binding is built, after LayoutBinding's constructor has tagged that root.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.ulovebb.R;

/** The views of layout/activity_test_ready.xml that its activity uses. */
public abstract class ActivityTestReadyBinding extends LayoutBinding {
  public final ConstraintLayout backLayout;
  public final Button btnBack;
  public final TextView textTitle;
  public final TextView textGroup;
  public final TextView textBook;
  public final ImageView imageView8;

  /**
   * Each lookup is findViewById on the root, so an id the inflated layout lacks leaves its field
   * null, and since the fields are final they are never looked up again.
   */
  protected ActivityTestReadyBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
    backLayout = root.findViewById(R.id.backLayout);
    btnBack = root.findViewById(R.id.btnBack);
    textTitle = root.findViewById(R.id.textTitle);
    textGroup = root.findViewById(R.id.textGroup);
    textBook = root.findViewById(R.id.textBook);
    imageView8 = root.findViewById(R.id.imageView8);
  }
}
