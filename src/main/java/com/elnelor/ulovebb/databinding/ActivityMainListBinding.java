/*
 * Looks up the layout's title, book views, two lists and tab buttons once by id and keeps each in
 * a public final field for the activity. LayoutBinding receives the component and root before the
 * lookups run.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.ulovebb.R;

/** The views of layout/activity_main_list.xml that its activity uses. */
public abstract class ActivityMainListBinding extends LayoutBinding {
  public final TextView textTitle;
  public final Button btnOption;
  public final ImageView imageBook;
  public final TextView textBook;
  /**
   * listTopLine is typed as plain View, so any widget class under that id fits.
   */
  public final View listTopLine;
  public final RecyclerView contentList;
  public final RecyclerView setList;
  public final Button btnTab0;
  public final Button btnTab1;
  public final Button btnTab2;
  public final Button btnTab3;

  /**
   * A view whose class differs from its field's type fails the cast here; a missing id leaves its
   * field null.
   */
  protected ActivityMainListBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
    textTitle = root.findViewById(R.id.textTitle);
    btnOption = root.findViewById(R.id.btnOption);
    imageBook = root.findViewById(R.id.imageBook);
    textBook = root.findViewById(R.id.textBook);
    listTopLine = root.findViewById(R.id.listTopLine);
    contentList = root.findViewById(R.id.contentList);
    setList = root.findViewById(R.id.setList);
    btnTab0 = root.findViewById(R.id.btnTab0);
    btnTab1 = root.findViewById(R.id.btnTab1);
    btnTab2 = root.findViewById(R.id.btnTab2);
    btnTab3 = root.findViewById(R.id.btnTab3);
  }
}
