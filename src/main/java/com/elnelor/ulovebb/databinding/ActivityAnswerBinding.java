/*
 * Looks up each listed view of the layout once by id and keeps it in a public final field, so the
 * activity reaches its buttons, text and edit fields without searching the tree again.
 * LayoutBinding receives the component and root before any lookup.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnelor.ulovebb.R;

/** The views of layout/activity_answer.xml that its activity uses. */
public abstract class ActivityAnswerBinding extends LayoutBinding {
  public final Button btnBack;
  public final TextView textTitle;
  public final TextView textPage;
  public final EditText editQuest;
  public final EditText editAnswer;
  public final TextView textHint;
  public final Button btnPrev;
  public final ImageButton btnMark;
  public final ImageButton btnLike;
  public final Button btnRefresh;
  public final Button btnNext;

  /**
   * Each generic findViewById result is cast to its field's type here, so btnMark and btnLike must
   * be ImageButton views; a missing id leaves its field null.
   */
  protected ActivityAnswerBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
    btnBack = root.findViewById(R.id.btnBack);
    textTitle = root.findViewById(R.id.textTitle);
    textPage = root.findViewById(R.id.textPage);
    editQuest = root.findViewById(R.id.editQuest);
    editAnswer = root.findViewById(R.id.editAnswer);
    textHint = root.findViewById(R.id.textHint);
    btnPrev = root.findViewById(R.id.btnPrev);
    btnMark = root.findViewById(R.id.btnMark);
    btnLike = root.findViewById(R.id.btnLike);
    btnRefresh = root.findViewById(R.id.btnRefresh);
    btnNext = root.findViewById(R.id.btnNext);
  }
}
