/*
 * Looks up the video view, the layouts and mask labels laid over it, and the subtitle buttons once
 * by id, keeping each in a public final field. LayoutBinding gets the component and root first.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.ulovebb.R;

/** The views of layout/activity_movie.xml that its activity uses. */
public abstract class ActivityMovieBinding extends LayoutBinding {
  public final ConstraintLayout backLayout;
  public final VideoView videoView;
  public final ConstraintLayout foreLayout;
  public final TextView enMaskLabel;
  public final TextView chMaskLabel;
  public final Button btnSubtitle;
  public final Button btnUpY;
  public final Button btnDownY;
  public final Button btnUpH;
  public final Button btnDownH;

  /**
   * A view of another class under one of these ids throws ClassCastException on assignment; an
   * absent id gives a null field.
   */
  protected ActivityMovieBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
    backLayout = root.findViewById(R.id.backLayout);
    videoView = root.findViewById(R.id.videoView);
    foreLayout = root.findViewById(R.id.foreLayout);
    enMaskLabel = root.findViewById(R.id.enMaskLabel);
    chMaskLabel = root.findViewById(R.id.chMaskLabel);
    btnSubtitle = root.findViewById(R.id.btnSubtitle);
    btnUpY = root.findViewById(R.id.btnUpY);
    btnDownY = root.findViewById(R.id.btnDownY);
    btnUpH = root.findViewById(R.id.btnUpH);
    btnDownH = root.findViewById(R.id.btnDownH);
  }
}
