/*
 * Maps Android layout resource ids to the data-binding classes for thirteen screens, and maps
 * their root-view tags back to layout ids. getDataBinder first turns a layout id into a local code
 * from 1 to 13 through INTERNAL_LAYOUT_ID_LOOKUP. It then switches on that code, checks that the
 * view's tag is the string expected for that layout, and builds the matching binding. getLayoutId
 * does the reverse lookup through InnerLayoutIdLookup, and collectDependencies adds the base
 * adapters mapper from the androidx library. Every table is static, filled once, and only read
 * afterwards.
 */
package com.elnelor.ulovebb;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnelor.ulovebb.databinding.ActivityAnswerBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityBookListBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityDicBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityExamTestBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityMainListBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityMovieBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityMovieBookBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityReadBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityTestBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityTestReadyBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityTrackBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityVideoBindingImpl;
import com.elnelor.ulovebb.databinding.ActivityWebBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1, not 0, because SparseIntArray.get returns 0 for an absent key.
   * getDataBinder therefore reads 0 as "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYANSWER = 1;

  private static final int LAYOUT_ACTIVITYBOOKLIST = 2;

  private static final int LAYOUT_ACTIVITYDIC = 3;

  private static final int LAYOUT_ACTIVITYEXAMTEST = 4;

  private static final int LAYOUT_ACTIVITYMAINLIST = 5;

  private static final int LAYOUT_ACTIVITYMOVIE = 6;

  private static final int LAYOUT_ACTIVITYMOVIEBOOK = 7;

  private static final int LAYOUT_ACTIVITYREAD = 8;

  private static final int LAYOUT_ACTIVITYTEST = 9;

  private static final int LAYOUT_ACTIVITYTESTREADY = 10;

  private static final int LAYOUT_ACTIVITYTRACK = 11;

  private static final int LAYOUT_ACTIVITYVIDEO = 12;

  private static final int LAYOUT_ACTIVITYWEB = 13;

  /**
   * Maps each R.layout id to its local code. The capacity of 13 matches the thirteen put calls in
   * the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_answer, LAYOUT_ACTIVITYANSWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_book_list, LAYOUT_ACTIVITYBOOKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dic, LAYOUT_ACTIVITYDIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_exam_test, LAYOUT_ACTIVITYEXAMTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main_list, LAYOUT_ACTIVITYMAINLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_movie, LAYOUT_ACTIVITYMOVIE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_movie_book, LAYOUT_ACTIVITYMOVIEBOOK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_read, LAYOUT_ACTIVITYREAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_test, LAYOUT_ACTIVITYTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_test_ready, LAYOUT_ACTIVITYTESTREADY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_track, LAYOUT_ACTIVITYTRACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video, LAYOUT_ACTIVITYVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web, LAYOUT_ACTIVITYWEB);
  }

  /**
   * Builds the binding for a single root view, or returns null when layoutId is not in the table.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For R.layout.activity_dic the lookup gives 3, so the switch takes the LAYOUT_ACTIVITYDIC
    // case. Any id missing from the table gives 0, skips the whole block and reaches return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout needs a tagged root view, so a missing tag fails with a RuntimeException
      // before any case is tried.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYANSWER: {
          // The tag must be exactly "layout/activity_answer_0". A different tag throws
          // IllegalArgumentException carrying the received value instead of returning null. Every
          // case below follows the same pattern with its own layout name.
          if ("layout/activity_answer_0".equals(tag)) {
            return new ActivityAnswerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_answer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBOOKLIST: {
          if ("layout/activity_book_list_0".equals(tag)) {
            return new ActivityBookListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_book_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDIC: {
          if ("layout/activity_dic_0".equals(tag)) {
            return new ActivityDicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_dic is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXAMTEST: {
          if ("layout/activity_exam_test_0".equals(tag)) {
            return new ActivityExamTestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_exam_test is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINLIST: {
          if ("layout/activity_main_list_0".equals(tag)) {
            return new ActivityMainListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMOVIE: {
          if ("layout/activity_movie_0".equals(tag)) {
            return new ActivityMovieBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_movie is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMOVIEBOOK: {
          if ("layout/activity_movie_book_0".equals(tag)) {
            return new ActivityMovieBookBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_movie_book is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREAD: {
          if ("layout/activity_read_0".equals(tag)) {
            return new ActivityReadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_read is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTEST: {
          if ("layout/activity_test_0".equals(tag)) {
            return new ActivityTestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_test is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTESTREADY: {
          if ("layout/activity_test_ready_0".equals(tag)) {
            return new ActivityTestReadyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_test_ready is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTRACK: {
          if ("layout/activity_track_0".equals(tag)) {
            return new ActivityTrackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_track is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEO: {
          if ("layout/activity_video_0".equals(tag)) {
            return new ActivityVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEB: {
          if ("layout/activity_web_0".equals(tag)) {
            return new ActivityWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids outside INTERNAL_LAYOUT_ID_LOOKUP, because every matched case
    // either returns or throws.
    return null;
  }

  /**
   * Variant for a layout with several root views. A null or empty array returns null at once.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked for null. No case builds a binding
    // here, so known and unknown layouts alike end at return null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root-view tag to its layout id. A null or unknown tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only when found. For example, "layout/activity_web_0" yields
    // R.layout.activity_web, and an unknown string yields 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only id 0 is registered, mapped to "_all". SparseArray.get returns null for any other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a one-element list holding the androidx base adapters mapper, so lookups can also
   * reach bindings that mapper knows about.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder, so its static block runs only when convertBrIdToString first touches sKeys,
   * under Java's class-initialisation rules.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Its keys are the same tag strings that getDataBinder compares against. A layout added to one
   * table needs matching entries in INTERNAL_LAYOUT_ID_LOOKUP, the switch and this map.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/activity_answer_0", R.layout.activity_answer);
      sKeys.put("layout/activity_book_list_0", R.layout.activity_book_list);
      sKeys.put("layout/activity_dic_0", R.layout.activity_dic);
      sKeys.put("layout/activity_exam_test_0", R.layout.activity_exam_test);
      sKeys.put("layout/activity_main_list_0", R.layout.activity_main_list);
      sKeys.put("layout/activity_movie_0", R.layout.activity_movie);
      sKeys.put("layout/activity_movie_book_0", R.layout.activity_movie_book);
      sKeys.put("layout/activity_read_0", R.layout.activity_read);
      sKeys.put("layout/activity_test_0", R.layout.activity_test);
      sKeys.put("layout/activity_test_ready_0", R.layout.activity_test_ready);
      sKeys.put("layout/activity_track_0", R.layout.activity_track);
      sKeys.put("layout/activity_video_0", R.layout.activity_video);
      sKeys.put("layout/activity_web_0", R.layout.activity_web);
    }
  }
}
