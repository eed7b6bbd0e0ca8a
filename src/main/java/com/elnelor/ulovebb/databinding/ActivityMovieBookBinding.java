/*
 * Looks up the detail layout's titles, images, info text views, play buttons and bottom bar once
 * by id and keeps each in a public final field, so the activity can fill and toggle them without
 * searching again. LayoutBinding receives the component and root before any lookup runs.
 */
package com.elnelor.ulovebb.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.ulovebb.R;

/** The views of layout/activity_movie_book.xml that its activity uses. */
public abstract class ActivityMovieBookBinding extends LayoutBinding {
  public final Button btnBack;
  /**
   * chTitle and enTitle are separate TextViews, so each title is set on its own.
   */
  public final TextView chTitle;
  public final TextView enTitle;
  public final ImageView imageMovie;
  public final ImageView imageLock;
  public final TextView textSubtitle;
  public final TextView textAgeLimit;
  public final TextView textRunTime;
  public final TextView textReleaseDate;
  public final TextView textLimitDate;
  public final TextView textHint;
  public final TextView textWait;
  /**
   * partLayout is a ConstraintLayout and bottomBar a LinearLayout, so the views under those ids
   * must be of these classes or subclasses of them.
   */
  public final ConstraintLayout partLayout;
  /**
   * btnPlay and btnPlay2 are two separate Button fields; code that acts on both has to handle each
   * one.
   */
  public final Button btnPlay;
  public final Button btnPlay2;
  public final ImageView imgService;
  public final LinearLayout bottomBar;
  public final Button btnService;
  public final Button btnScanPay;
  public final Button btnWeChat;
  public final Button btnTaobao;

  /**
   * Each generic findViewById result is cast to its field's declared type on assignment, so a view
   * of another class under that id throws ClassCastException here, and an id missing from the
   * layout leaves its field null.
   */
  protected ActivityMovieBookBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
    btnBack = root.findViewById(R.id.btnBack);
    chTitle = root.findViewById(R.id.chTitle);
    enTitle = root.findViewById(R.id.enTitle);
    imageMovie = root.findViewById(R.id.imageMovie);
    imageLock = root.findViewById(R.id.imageLock);
    textSubtitle = root.findViewById(R.id.textSubtitle);
    textAgeLimit = root.findViewById(R.id.textAgeLimit);
    textRunTime = root.findViewById(R.id.textRunTime);
    textReleaseDate = root.findViewById(R.id.textReleaseDate);
    textLimitDate = root.findViewById(R.id.textLimitDate);
    textHint = root.findViewById(R.id.textHint);
    textWait = root.findViewById(R.id.textWait);
    partLayout = root.findViewById(R.id.partLayout);
    btnPlay = root.findViewById(R.id.btnPlay);
    btnPlay2 = root.findViewById(R.id.btnPlay2);
    imgService = root.findViewById(R.id.imgService);
    bottomBar = root.findViewById(R.id.bottomBar);
    btnService = root.findViewById(R.id.btnService);
    btnScanPay = root.findViewById(R.id.btnScanPay);
    btnWeChat = root.findViewById(R.id.btnWeChat);
    btnTaobao = root.findViewById(R.id.btnTaobao);
  }
}
