/*
 * Gives its activity final fields for the screen's buttons, grid, list, play bar, time text and
 * seek bar, each found once by id under the root when the binding is constructed. The base
 * LayoutBinding constructor runs first, so the root is already tagged before any lookup, and the
 * binding has no variables or expressions to execute later.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ulovebb.R;

/** The views of layout/activity_track.xml that its activity uses. */
public abstract class ActivityTrackBinding extends LayoutBinding {
  public final Button btnBack;
  public final TextView textGroup;
  public final TextView textBook;
  public final Button btnShowList;
  public final GridView trackGrid;
  public final RecyclerView trackList;
  public final LinearLayout playLayout;
  public final Button btnPlay;
  public final Button btnSpeed;
  public final Button btnMode;
  public final TextView textTime;
  public final SeekBar seekBar;

  /**
   * The lookups only read the view tree; any id absent from the inflated layout yields a null
   * field, so code using an optional view such as trackGrid or trackList must check it before use.
   */
  protected ActivityTrackBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
    btnBack = root.findViewById(R.id.btnBack);
    textGroup = root.findViewById(R.id.textGroup);
    textBook = root.findViewById(R.id.textBook);
    btnShowList = root.findViewById(R.id.btnShowList);
    trackGrid = root.findViewById(R.id.trackGrid);
    trackList = root.findViewById(R.id.trackList);
    playLayout = root.findViewById(R.id.playLayout);
    btnPlay = root.findViewById(R.id.btnPlay);
    btnSpeed = root.findViewById(R.id.btnSpeed);
    btnMode = root.findViewById(R.id.btnMode);
    textTime = root.findViewById(R.id.textTime);
    seekBar = root.findViewById(R.id.seekBar);
  }
}
