/*
 * Looks up the quiz layout's text views, answer buttons, result image and navigation buttons once
 * by id and keeps each in a public final field. LayoutBinding gets the component and root first;
 * every lookup then runs once in the constructor, so the fields are fixed for the life of the
 * binding.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.ulovebb.R;

/** The views of layout/activity_exam_test.xml that its activity uses. */
public abstract class ActivityExamTestBinding extends LayoutBinding {
  public final ConstraintLayout backLayout;
  public final Button btnBack;
  public final TextView textTitle;
  public final TextView textGroup;
  public final TextView textBook;
  public final TextView textNum;
  public final TextView textQuest;
  /**
   * The four answer buttons are separate fields numbered 0 to 3, not an array, so code that picks
   * one by index has to map the number to the field itself.
   */
  public final Button btnSelAnswer0;
  public final Button btnSelAnswer1;
  public final Button btnSelAnswer2;
  public final Button btnSelAnswer3;
  public final TextView textResult;
  public final TextView textCount;
  public final ImageView imgResult;
  public final Button btnPrev;
  /**
   * btnMark is a plain Button here, unlike the ImageButton of the same id in
   * ActivityAnswerBinding; each class must match its own layout.
   */
  public final Button btnMark;
  public final Button btnCard;
  public final Button btnShowAnswer;
  public final Button btnNext;

  /**
   * Each findViewById result is cast to its field's type on assignment, so a mismatched view class
   * throws ClassCastException here; an id missing from the layout leaves its field null.
   */
  protected ActivityExamTestBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
    backLayout = root.findViewById(R.id.backLayout);
    btnBack = root.findViewById(R.id.btnBack);
    textTitle = root.findViewById(R.id.textTitle);
    textGroup = root.findViewById(R.id.textGroup);
    textBook = root.findViewById(R.id.textBook);
    textNum = root.findViewById(R.id.textNum);
    textQuest = root.findViewById(R.id.textQuest);
    btnSelAnswer0 = root.findViewById(R.id.btnSelAnswer0);
    btnSelAnswer1 = root.findViewById(R.id.btnSelAnswer1);
    btnSelAnswer2 = root.findViewById(R.id.btnSelAnswer2);
    btnSelAnswer3 = root.findViewById(R.id.btnSelAnswer3);
    textResult = root.findViewById(R.id.textResult);
    textCount = root.findViewById(R.id.textCount);
    imgResult = root.findViewById(R.id.imgResult);
    btnPrev = root.findViewById(R.id.btnPrev);
    btnMark = root.findViewById(R.id.btnMark);
    btnCard = root.findViewById(R.id.btnCard);
    btnShowAnswer = root.findViewById(R.id.btnShowAnswer);
    btnNext = root.findViewById(R.id.btnNext);
  }
}
