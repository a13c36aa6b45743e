/*
 * Connects the views of a training-screen layout to fields of a TrainingFragment, and routes five
 * button clicks to methods on it. bind looks up each required view by resource id inside source,
 * casts it to the field's type and stores it on target. Views that share one field are gathered
 * into arrays whose index order follows the order they are listed in. Clicks pass through
 * debouncing listeners that call start, animeStop, animeRestart, nextMouthLog and back on the
 * fragment. unbind, called after bind, sets every field that bind filled back to null.
 */
package com.valtelin.jp.mouthstatus.Fragment.Training;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.valtelin.jp.mouthstatus.R;

/**
 * The type bound T is what lets bind write the fragment's fields and call its click methods
 * directly, so each of those fields and methods must be reachable from this package, not private.
 */
public class TrainingFragment$$ViewBinder<T extends TrainingFragment> implements ViewBinder<T> {
  /**
   * source is whatever the Finder searches, such as the fragment's inflated root view. Every
   * lookup here is required: if any id is absent, findRequiredView throws, and the quoted
   * description names the field or method that needed it. Fields assigned before the failing
   * lookup stay set.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    // A single local is reused for each lookup, because the click listeners below are attached to
    // the view just found, not read back from the target field.
    View view;
    // The description text appears only in the exception message, so it has to match the field
    // name for that message to point at the right member.
    view = finder.findRequiredView(source, R.id.position_image, "field 'position'");
    // castView converts the plain View to the declared type of target.position. If the layout puts
    // a different widget class at this id, the cast fails there, not later when the fragment uses
    // the field.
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
    // The description names both the field and the method, because this one view both fills
    // startButton and triggers start.
    view = finder.findRequiredView(source, R.id.start_button, "field 'startButton' and method 'start'");
    target.startButton = finder.castView(view, R.id.start_button, "field 'startButton'");
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still being handled. A double tap therefore calls start once, not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.start();
      }
    });
    // The stop button's view is stored as stopButton, and its clicks call animeStop. The restart
    // button below follows the same pattern with animeRestart.
    view = finder.findRequiredView(source, R.id.training_main_stop, "field 'stopButton' and method 'animeStop'");
    target.stopButton = finder.castView(view, R.id.training_main_stop, "field 'stopButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.animeStop();
      }
    });
    // Restart uses its own id and listener, so stop and restart can sit in the layout at the same
    // time. Whether both are visible at once is left to the fragment.
    view = finder.findRequiredView(source, R.id.training_main_restart, "field 'restartButton' and method 'animeRestart'");
    target.restartButton = finder.castView(view, R.id.training_main_restart, "field 'restartButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.animeRestart();
      }
    });
    view = finder.findRequiredView(source, R.id.finish_image, "field 'finishImage'");
    target.finishImage = finder.castView(view, R.id.finish_image, "field 'finishImage'");
    view = finder.findRequiredView(source, R.id.total_score_text, "field 'totalScore'");
    target.totalScore = finder.castView(view, R.id.total_score_text, "field 'totalScore'");
    view = finder.findRequiredView(source, R.id.total_score_image, "field 'totalScoreImage'");
    target.totalScoreImage = finder.castView(view, R.id.total_score_image, "field 'totalScoreImage'");
    view = finder.findRequiredView(source, R.id.finish_view, "field 'finishView'");
    target.finishView = finder.castView(view, R.id.finish_view, "field 'finishView'");
    // Besides filling mouthlogButton, a click on this view calls nextMouthLog through the same
    // debouncing listener used for the other buttons.
    view = finder.findRequiredView(source, R.id.mouthlog_button, "field 'mouthlogButton' and method 'nextMouthLog'");
    target.mouthlogButton = finder.castView(view, R.id.mouthlog_button, "field 'mouthlogButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextMouthLog();
      }
    });
    view = finder.findRequiredView(source, R.id.too_hard_layout, "field 'tooHardLayout'");
    target.tooHardLayout = finder.castView(view, R.id.too_hard_layout, "field 'tooHardLayout'");
    // back_button gets a click listener but is stored in no field, so unbind has nothing to clear
    // for it. The view still has to exist, or this lookup throws like the others.
    view = finder.findRequiredView(source, R.id.back_button, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    // Finder.arrayOf returns its arguments as an array in the order given. imageLavels[0] is the
    // stop label, [1] the timer label and [2] the restart label, so the timer label sits between
    // the two button labels.
    target.imageLavels = Finder.arrayOf(
        finder.<ImageView>findRequiredView(source, R.id.training_main_stop_label, "field 'imageLavels'"), 
        finder.<ImageView>findRequiredView(source, R.id.text_timer_label, "field 'imageLavels'"), 
        finder.<ImageView>findRequiredView(source, R.id.training_main_restart_label, "field 'imageLavels'"));
    // The six views fill indices 0 to 5 in id order: gridAnimeView[0] is imageview1 and
    // gridAnimeView[5] is imageview6. Code that indexes this array depends on that order.
    target.gridAnimeView = Finder.arrayOf(
        finder.<View>findRequiredView(source, R.id.imageview1, "field 'gridAnimeView'"), 
        finder.<View>findRequiredView(source, R.id.imageview2, "field 'gridAnimeView'"), 
        finder.<View>findRequiredView(source, R.id.imageview3, "field 'gridAnimeView'"), 
        finder.<View>findRequiredView(source, R.id.imageview4, "field 'gridAnimeView'"), 
        finder.<View>findRequiredView(source, R.id.imageview5, "field 'gridAnimeView'"), 
        finder.<View>findRequiredView(source, R.id.imageview6, "field 'gridAnimeView'"));
    // playLayouts has two entries: index 0 is the level layout and index 1 is the score layout.
    // Each is cast to RelativeLayout, so the layout must declare both with that class.
    target.playLayouts = Finder.arrayOf(
        finder.<RelativeLayout>findRequiredView(source, R.id.play_level_layout, "field 'playLayouts'"), 
        finder.<RelativeLayout>findRequiredView(source, R.id.play_score_layout, "field 'playLayouts'"));
    // There are thirty-two entries, and index i holds dental_chart_anime_(i+1). For example,
    // gridImageView[0] is dental_chart_anime_1 and gridImageView[31] is dental_chart_anime_32.
    // Reordering these lines would silently change which view code reaches by index.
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
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_anime_32, "field 'gridImageView'"));
    // This array follows the same numbering as gridImageView, so toothImageView[i] and
    // gridImageView[i] pair dental_chart_(i+1) with dental_chart_anime_(i+1). For example, index 4
    // holds dental_chart_5 in one array and dental_chart_anime_5 in the other.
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
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_32, "field 'toothImageView'"));
  }

  /**
   * unbind clears each field and array that bind set, in the same order, and nothing else. The
   * click listeners attached in bind stay on their views. Calling it before bind only writes null
   * to fields that are already unset.
   */
  @Override public void unbind(T target) {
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
    // Whole arrays are replaced with null rather than emptied, so any code that reads imageLavels,
    // gridAnimeView, playLayouts, gridImageView or toothImageView after unbind must check for null
    // before indexing.
    target.imageLavels = null;
    target.gridAnimeView = null;
    target.playLayouts = null;
    target.gridImageView = null;
    target.toothImageView = null;
  }
}
