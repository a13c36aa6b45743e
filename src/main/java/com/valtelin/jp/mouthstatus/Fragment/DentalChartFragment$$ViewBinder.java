/*
 * Connects DentalChartFragment to the views of its inflated layout. bind stores the time label in
 * optionTime, gives each of the 32 tooth images and the menu button a click listener, gives the
 * menu overlay a touch listener, and finally collects the 32 tooth images into dentalImages in the
 * order dental_chart_1 to dental_chart_32. Every listener only forwards to a fragment method, so
 * the fragment holds all the behaviour and the shared state. unbind clears the two fields again,
 * but the listeners stay on the views.
 */
package com.valtelin.jp.mouthstatus.Fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtelin.jp.mouthstatus.R;

/**
 * The type bound on T lets bind write the fragment's package-private fields and call its
 * package-private handlers directly. This works only because this class sits in the same package
 * as the fragment, so moving either class to another package breaks that access.
 */
public class DentalChartFragment$$ViewBinder<T extends DentalChartFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view that onCreateView inflates and passes in through
   * ButterKnife.bind(this, rootView), and every lookup below searches it. findRequiredView throws
   * as soon as one id is missing, so binding stops part way and the fields after it stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each lookup, it only carries the latest result to the listener call that follows
    // it.
    View view;
    // The quoted text names the fragment member being bound and appears in the exception message
    // if option_time is absent from the layout.
    view = finder.findRequiredView(source, R.id.option_time, "field 'optionTime'");
    // castView converts the view to the field's declared type, TextView, and fails with the same
    // description if the view at option_time is of another type. setOptionTime later writes the
    // brushing time into this field.
    target.optionTime = finder.castView(view, R.id.option_time, "field 'optionTime'");
    // Tooth views are found here for their click listener and found again at the end for the
    // dentalImages array, so each tooth id is looked up twice, once for each use.
    view = finder.findRequiredView(source, R.id.dental_chart_1, "method 'dentalLevelChenge'");
    // DebouncingOnClickListener drops a click that arrives before the reset posted by the previous
    // accepted click has run, and that flag is shared by all such listeners. A rapid second tap,
    // even on another tooth, is therefore ignored rather than opening a second PlaqueLevelDialog.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // The clicked view itself is passed on. dentalLevelChenge turns its id into a tooth
          // index by scanning dentalIds, so these ids and that array must list the same teeth in
          // the same order.
          target.dentalLevelChenge(p0);
        }
      });
    // A tap here makes dentalLevelChenge find index 1 and open the dialog for dentalLevels[1].
    view = finder.findRequiredView(source, R.id.dental_chart_2, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    // In these lookups the description names the handler, not a field, so a missing tooth id is
    // reported against dentalLevelChenge.
    view = finder.findRequiredView(source, R.id.dental_chart_3, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_4, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_5, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_6, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_7, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_8, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_9, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_10, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_11, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_12, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_13, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_14, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_15, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    // Tooth 16 maps to index 15, the last slot of the first sixteen in dentalLevels and
    // dentalImages.
    view = finder.findRequiredView(source, R.id.dental_chart_16, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    // From here the listeners cover dental_chart_17 to dental_chart_32, whose indices 16 to 31
    // fill the second half of the fragment's 32-element arrays.
    view = finder.findRequiredView(source, R.id.dental_chart_17, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_18, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_19, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_20, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_21, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_22, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_23, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_24, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_25, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_26, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_27, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_28, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_29, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_30, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dental_chart_31, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    // This is the last tooth, index 31, the highest slot in dentalLevels and dentalImages. Adding
    // a tooth needs a new id here, in the array built at the end, and in both id lists in the
    // fragment, and also a change to the fragment's fixed counts of 32.
    view = finder.findRequiredView(source, R.id.dental_chart_32, "method 'dentalLevelChenge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.dentalLevelChenge(p0);
        }
      });
    // This listener takes no view and calls menuOpen, which calls onMenuClick on the fragment's
    // listener whenever one has been set.
    view = finder.findRequiredView(source, R.id.home_menu_button, "method 'menuOpen'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.menuOpen();
        }
      });
    // The overlay gets a plain touch listener rather than a debounced click listener, so every
    // touch event reaches the fragment, not only completed clicks.
    view = finder.findRequiredView(source, R.id.menu_open_overlay, "method 'dummyMenuClick'");
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override
        public boolean onTouch(
            View p0,
            MotionEvent p1
        ) {
          // The fragment's result decides whether the event is consumed. It is true only for a
          // press while the menu is open and not animating, and otherwise false leaves the event
          // to the overlay's own touch handling.
          return target.dummyMenuClick(p0,p1);
        }
      });
    // arrayOf keeps argument order, so dentalImages[i] is the image for dental_chart_(i+1):
    // dentalImages[0] is tooth 1 and dentalImages[31] is tooth 32, matching dentalIds and
    // dentalLevels index for index. The fragment's onCreateView loops setPlaqueLevel over this
    // array right after binding, so the array must be filled before bind returns.
    target.dentalImages = ButterKnife.Finder.arrayOf(
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_1, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_2, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_3, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_4, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_5, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_6, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_7, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_8, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_9, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_10, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_11, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_12, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_13, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_14, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_15, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_16, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_17, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_18, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_19, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_20, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_21, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_22, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_23, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_24, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_25, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_26, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_27, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_28, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_29, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_30, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_31, "field 'dentalImages'"),
        finder.<ImageView>findRequiredView(source, R.id.dental_chart_32, "field 'dentalImages'"));
  }

  /**
   * Clears only optionTime and dentalImages. The listeners set in bind stay on the views and keep
   * their reference to target for as long as those views exist.
   */
  @Override public void unbind(T target) {
    target.optionTime = null;
    // Once both fields are null, setOptionTime or setPlaqueLevel would throw NullPointerException
    // until bind runs again.
    target.dentalImages = null;
  }
}
