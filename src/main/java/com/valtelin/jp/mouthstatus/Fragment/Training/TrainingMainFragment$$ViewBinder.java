/*
 * Finds each view the training screen needs inside a layout root and stores it in fields of a
 * TrainingMainFragment, then attaches click handlers that forward taps to the fragment's own
 * methods. Every lookup goes through a ButterKnife Finder, which resolves an id against the source
 * object and throws when a required view is missing or has the wrong type. bind must run before
 * the fragment reads any of these fields, and unbind clears them again so the fragment stops
 * holding the views. Related views are gathered into fixed-order arrays, and the fragment depends
 * on their indexes.
 */
package com.valtelin.jp.mouthstatus.Fragment.Training;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.valtelin.jp.mouthstatus.R;

/**
 * Typed on T so one binder serves TrainingMainFragment and any subclass. Because it writes
 * straight into the target's fields, those fields must be visible from this package and cannot be
 * private.
 */
public class TrainingMainFragment$$ViewBinder<T extends TrainingMainFragment> implements ViewBinder<T> {
  /**
   * source is the object the views are searched in, usually the fragment's inflated root view.
   * target is final so the anonymous click listeners below can capture it and call back into the
   * fragment.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if source holds no view with this id. The quoted text names the
    // field and is used in that error, so a broken layout points to the right member.
    view = finder.findRequiredView(source, R.id.surface_view, "field 'graphArea'");
    // castView narrows the found View to the field's declared type. If the layout holds a
    // different widget class for this id, it throws with the same description.
    target.graphArea = finder.castView(view, R.id.surface_view, "field 'graphArea'");
    view = finder.findRequiredView(source, R.id.position_image, "field 'position'");
    target.position = finder.castView(view, R.id.position_image, "field 'position'");
    view = finder.findRequiredView(source, R.id.position_layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.position_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.text_timer, "field 'timerText'");
    target.timerText = finder.castView(view, R.id.text_timer, "field 'timerText'");
    view = finder.findRequiredView(source, R.id.advice_text, "field 'adviceText'");
    target.adviceText = finder.castView(view, R.id.advice_text, "field 'adviceText'");
    view = finder.findRequiredView(source, R.id.score_text, "field 'scoreText'");
    target.scoreText = finder.castView(view, R.id.score_text, "field 'scoreText'");
    view = finder.findRequiredView(source, R.id.level_mid, "field 'levelMid'");
    target.levelMid = finder.castView(view, R.id.level_mid, "field 'levelMid'");
    view = finder.findRequiredView(source, R.id.level_good, "field 'levelGood'");
    target.levelGood = finder.castView(view, R.id.level_good, "field 'levelGood'");
    view = finder.findRequiredView(source, R.id.level_bad, "field 'levelBad'");
    target.levelBad = finder.castView(view, R.id.level_bad, "field 'levelBad'");
    // One lookup feeds both the startButton field and its click handler, which is why the
    // description names the field and the method together.
    view = finder.findRequiredView(source, R.id.start_button, "field 'startButton' and method 'playStartButton'");
    target.startButton = finder.castView(view, R.id.start_button, "field 'startButton'");
    // DebouncingOnClickListener passes a click to doClick only while its shared enabled flag is
    // set. It clears the flag and posts a step that sets it again, so a fast double tap reaches
    // playStartButton once. Clicks on the other debouncing views in this binder are also dropped
    // until that posted step has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playStartButton();
      }
    });
    // Stop and restart follow the same pattern as start. Each view is stored and wired, so the
    // fragment can change the view through its field while the handler stays attached, and taps
    // call animeStop or animeRestart.
    view = finder.findRequiredView(source, R.id.training_main_stop, "field 'stopButton' and method 'animeStop'");
    target.stopButton = finder.castView(view, R.id.training_main_stop, "field 'stopButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.animeStop();
      }
    });
    view = finder.findRequiredView(source, R.id.training_main_restart, "field 'restartButton' and method 'animeRestart'");
    target.restartButton = finder.castView(view, R.id.training_main_restart, "field 'restartButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.animeRestart();
      }
    });
    // The finish image, the total score text and image, and the finish view are bound as plain
    // fields with no handlers. Each must still exist in the layout. If one is missing, bind throws
    // here and every field assigned after this point stays unset.
    view = finder.findRequiredView(source, R.id.finish_image, "field 'finishImage'");
    target.finishImage = finder.castView(view, R.id.finish_image, "field 'finishImage'");
    view = finder.findRequiredView(source, R.id.total_score_text, "field 'totalScore'");
    target.totalScore = finder.castView(view, R.id.total_score_text, "field 'totalScore'");
    view = finder.findRequiredView(source, R.id.total_score_image, "field 'totalScoreImage'");
    target.totalScoreImage = finder.castView(view, R.id.total_score_image, "field 'totalScoreImage'");
    view = finder.findRequiredView(source, R.id.finish_view, "field 'finishView'");
    target.finishView = finder.castView(view, R.id.finish_view, "field 'finishView'");
    // A tap on the mouth-log button reaches nextMouthLog through the same debounce rule, so a
    // repeated tap before the re-enable step has run is ignored.
    view = finder.findRequiredView(source, R.id.mouthlog_button, "field 'mouthlogButton' and method 'nextMouthLog'");
    target.mouthlogButton = finder.castView(view, R.id.mouthlog_button, "field 'mouthlogButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextMouthLog();
      }
    });
    view = finder.findRequiredView(source, R.id.too_hard_layout, "field 'tooHardLayout'");
    target.tooHardLayout = finder.castView(view, R.id.too_hard_layout, "field 'tooHardLayout'");
    // The back button is looked up only to attach headerBack. It has no field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.back_button, "method 'headerBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.headerBack();
      }
    });
    // Finder.arrayOf keeps the argument order: imageLavels[0] is the stop label, [1] the timer
    // label and [2] the restart label. Reordering these lines changes which view the fragment gets
    // at each index, and every entry is still a required lookup.
    target.imageLavels = Finder.arrayOf(
        finder.<ImageView>findRequiredView(source, R.id.training_main_stop_label, "field 'imageLavels'"),
        finder.<ImageView>findRequiredView(source, R.id.text_timer_label, "field 'imageLavels'"),
        finder.<ImageView>findRequiredView(source, R.id.training_main_restart_label, "field 'imageLavels'")
    );
    // Six views, imageview1 through imageview6, land at indexes 0 through 5 in that order. Index i
    // therefore holds imageview(i+1).
    target.gridAnimeView = Finder.arrayOf(
        finder.<View>findRequiredView(source, R.id.imageview1, "field 'gridAnimeView'"),
        finder.<View>findRequiredView(source, R.id.imageview2, "field 'gridAnimeView'"),
        finder.<View>findRequiredView(source, R.id.imageview3, "field 'gridAnimeView'"),
        finder.<View>findRequiredView(source, R.id.imageview4, "field 'gridAnimeView'"),
        finder.<View>findRequiredView(source, R.id.imageview5, "field 'gridAnimeView'"),
        finder.<View>findRequiredView(source, R.id.imageview6, "field 'gridAnimeView'")
    );
    // Holds thirty-two images, where index i is dental_chart_anime_(i+1). For example, index 0 is
    // dental_chart_anime_1 and index 31 is dental_chart_anime_32, so code indexing this array must
    // stay within 0 to 31.
    target.gridImageView = Finder.arrayOf(
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_1, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_2, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_3, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_4, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_5, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_6, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_7, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_8, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_9, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_10, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_11, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_12, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_13, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_14, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_15, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_16, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_17, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_18, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_19, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_20, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_21, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_22, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_23, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_24, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_25, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_26, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_27, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_28, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_29, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_30, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_31, "field 'gridImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_32, "field 'gridImageView'")
    );
    // Laid out like gridImageView: thirty-two entries with index i bound to dental_chart_(i+1). An
    // index taken from one array therefore names the same numbered position in the other; index 4,
    // for example, is dental_chart_anime_5 there and dental_chart_5 here.
    target.toothImageView = Finder.arrayOf(
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_1, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_2, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_3, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_4, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_5, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_6, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_7, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_8, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_9, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_10, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_11, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_12, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_13, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_14, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_15, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_16, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_17, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_18, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_19, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_20, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_21, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_22, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_23, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_24, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_25, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_26, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_27, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_28, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_29, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_30, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_31, "field 'toothImageView'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_32, "field 'toothImageView'")
    );
  }

  /**
   * Undoes bind by nulling each field that bind assigned, so the fragment no longer refers to the
   * views. The click listeners set in bind are not removed here. Because it only writes null, it
   * also runs without error on a target that was never bound.
   */
  @Override public void unbind(T target) {
    // The nulling order does not matter, since each line clears one independent field.
    target.graphArea = null;
    target.position = null;
    target.layout = null;
    target.timerText = null;
    target.adviceText = null;
    target.scoreText = null;
    target.levelMid = null;
    target.levelGood = null;
    target.levelBad = null;
    target.startButton = null;
    target.stopButton = null;
    target.restartButton = null;
    target.finishImage = null;
    target.totalScore = null;
    target.totalScoreImage = null;
    target.finishView = null;
    target.mouthlogButton = null;
    target.tooHardLayout = null;
    // The four arrays are released as whole references rather than element by element.
    target.imageLavels = null;
    target.gridAnimeView = null;
    target.gridImageView = null;
    target.toothImageView = null;
  }
}
