/*
 * Runs a tap-through state machine over MouthCheckView. show resets the mode, lays a full-size
 * translucent message over the view and starts its demo data. Each tap on the message calls next,
 * which advances the mode and swaps the text. The third tap removes the overlay and stops the demo
 * data, so no further taps reach next.
 */
package play.gum.mouthcheck.MouthCheckView;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;

/**
 * The mouth check tutorial: a message over the view while it plays demo data. Each tap moves on
 * NORMAL_DEMO → BEST_DEMO → LETSSTART → FINISH; at FINISH the message goes and live data resumes.
 */
public class TutorialControll {

    public enum TutorialControllMode {
        NORMAL_DEMO,
        BEST_DEMO,
        LETSSTART,
        FINISH
    }

    // The view reads the mode to shape its demo data; live values are shown only at FINISH.
    public TutorialControllMode mode = TutorialControllMode.NORMAL_DEMO;

    private MouthCheckView mouthCheckView;
    private TextView messageView;

    public TutorialControll(MouthCheckView view) {
        mouthCheckView = view;
    }

    public void show() {
        // The mode is reset to the first step on every show, so the mode and the first message
        // always match.
        mode = TutorialControllMode.NORMAL_DEMO;

        messageView = new TextView(mouthCheckView.getContext());
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(20);
        messageView.setBackgroundColor(Color.argb(160, 0, 0, 0));
        messageView.setText(R.string.mouthcheck_tutorial_normal);
        // Being clickable and full size, the overlay also takes every tap meant for the view
        // beneath until FINISH.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        mouthCheckView.addView(messageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mouthCheckView.startTutorialData();
    }

    private void next() {
        if (mode == TutorialControllMode.NORMAL_DEMO) {
            mode = TutorialControllMode.BEST_DEMO;
            messageView.setText(R.string.mouthcheck_tutorial_best);
        } else if (mode == TutorialControllMode.BEST_DEMO) {
            mode = TutorialControllMode.LETSSTART;
            messageView.setText(R.string.mouthcheck_tutorial_letsstart);
        } else if (mode == TutorialControllMode.LETSSTART) {
            // The mode changes to FINISH before stopTutorialData runs, so the view already sees
            // the final mode when the demo stops.
            mode = TutorialControllMode.FINISH;
            mouthCheckView.removeView(messageView);
            mouthCheckView.stopTutorialData();
        }
    }
}
