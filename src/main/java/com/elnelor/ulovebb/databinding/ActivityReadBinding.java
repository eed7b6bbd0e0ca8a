/*
 * Looks up the reader layout's containers, toolbar buttons, two lists and the seek bar with its
 * time labels once by id, and keeps each in a public final field. LayoutBinding gets the component
 * and root first, and the lookups then run once in the constructor.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ulovebb.R;

/** The views of layout/activity_read.xml that its activity uses. */
public abstract class ActivityReadBinding extends LayoutBinding {
  /**
   * Several ConstraintLayout fields follow, so each of those ids must name a ConstraintLayout, not
   * just any ViewGroup.
   */
  public final ConstraintLayout backLayout;
  public final ConstraintLayout topLayout;
  public final Button btnBack;
  public final Button btnCategory;
  public final Button btnMark;
  public final Button btnWord;
  public final Button btnSet;
  public final Button btnRepeat;
  public final TextView hintLabel;
  public final RecyclerView categoryList;
  public final RecyclerView markList;
  public final ConstraintLayout setLayout;
  public final Button btnClose;
  public final ConstraintLayout trackLayout;
  /**
   * seekBar is a SeekBar and textTime and textTime2 are TextViews; each time label is a field of
   * its own.
   */
  public final SeekBar seekBar;
  public final TextView textTime;
  public final TextView textTime2;
  public final ConstraintLayout trackMinLayout;
  public final ConstraintLayout bottomLayout;

  /**
   * Each findViewById result is cast to its field's type on assignment, so a mismatched view class
   * throws ClassCastException here; an id absent from the layout leaves its field null.
   */
  protected ActivityReadBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
    backLayout = root.findViewById(R.id.backLayout);
    topLayout = root.findViewById(R.id.topLayout);
    btnBack = root.findViewById(R.id.btnBack);
    btnCategory = root.findViewById(R.id.btnCategory);
    btnMark = root.findViewById(R.id.btnMark);
    btnWord = root.findViewById(R.id.btnWord);
    btnSet = root.findViewById(R.id.btnSet);
    btnRepeat = root.findViewById(R.id.btnRepeat);
    hintLabel = root.findViewById(R.id.hintLabel);
    categoryList = root.findViewById(R.id.categoryList);
    markList = root.findViewById(R.id.markList);
    setLayout = root.findViewById(R.id.setLayout);
    btnClose = root.findViewById(R.id.btnClose);
    trackLayout = root.findViewById(R.id.trackLayout);
    seekBar = root.findViewById(R.id.seekBar);
    textTime = root.findViewById(R.id.textTime);
    textTime2 = root.findViewById(R.id.textTime2);
    trackMinLayout = root.findViewById(R.id.trackMinLayout);
    bottomLayout = root.findViewById(R.id.bottomLayout);
  }
}
