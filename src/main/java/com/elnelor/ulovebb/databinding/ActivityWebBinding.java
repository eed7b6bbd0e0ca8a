/*
 * Holds the web screen's toolbar buttons, title, progress bar and the frame that hosts web
 * content, each found by id on the root at construction. The static inflate builds the layout
 * through DataBindingUtil, which constructs the binding and so runs these lookups.
 */
package com.elnelor.ulovebb.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.DataBindingUtil;

import com.elnelor.ulovebb.R;

/** The views of layout/activity_web.xml that its activity uses. */
public abstract class ActivityWebBinding extends LayoutBinding {
  public final Button btnBack;
  public final TextView textTitle;
  public final Button btnWebBack;
  public final Button btnWebForward;
  public final Button btnShare;
  public final ProgressBar progressBar;
  public final FrameLayout webFrame;

  protected ActivityWebBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
    btnBack = root.findViewById(R.id.btnBack);
    textTitle = root.findViewById(R.id.textTitle);
    btnWebBack = root.findViewById(R.id.btnWebBack);
    btnWebForward = root.findViewById(R.id.btnWebForward);
    btnShare = root.findViewById(R.id.btnShare);
    progressBar = root.findViewById(R.id.progressBar);
    webFrame = root.findViewById(R.id.webFrame);
  }

  /**
   * Inflates with a null parent and attachToParent false, so the returned binding's root is
   * attached nowhere and the caller must install it itself, for example through setContentView.
   */
  public static ActivityWebBinding inflate(LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, R.layout.activity_web, null, false);
  }
}
