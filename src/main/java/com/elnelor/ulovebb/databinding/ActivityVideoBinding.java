/*
 * Binds three views of its layout, the two constraint layouts and the video view between them, by
 * looking each id up on the root once at construction.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;
import android.widget.VideoView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.ulovebb.R;

/** The views of layout/activity_video.xml that its activity uses. */
public abstract class ActivityVideoBinding extends LayoutBinding {
  public final ConstraintLayout backLayout;
  public final VideoView videoView;
  public final ConstraintLayout foreLayout;

  /**
   * A field stays null when its id is not in the layout.
   */
  protected ActivityVideoBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
    backLayout = root.findViewById(R.id.backLayout);
    videoView = root.findViewById(R.id.videoView);
    foreLayout = root.findViewById(R.id.foreLayout);
  }
}
