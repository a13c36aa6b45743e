/*
 * Checks that the dental chart's tutorial pages through four images and then opens the chart. A
 * signed-in user is stored, the home screen is built, and the dental chart is picked from the side
 * menu. The test then taps the tutorial's next button once per page and checks which fragment
 * holds the main container.
 */
package com.valtelin.jp.mouthstatus.Adapter;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.Fragment.DentalChartFragment;
import com.valtelin.jp.mouthstatus.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialAdapterTest {

    @Test
    public void theChartTutorialPagesThroughFourImagesThenOpensTheChart() {
        // A current user must be stored before the activity is built; the empty tooth statuses
        // give the chart nothing recorded to show.
        User user = new User();
        user.name = "はなこ";
        user.toothStatuses = "";
        new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).set("api_current_user", user.asJsonString());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.home_menu_button).performClick();
        // One second of looper time lets the side menu finish opening, so the item tapped next can
        // be reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.main_menu_button_dental_chart).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // The pager's first child is the first page, since nothing has paged yet.
        ImageView page = (ImageView) pager.getChildAt(0);
        assertEquals(R.mipmap.tuto_chart1, shadowOf(page.getDrawable()).getCreatedFromResId());

        // Four taps on four pages: the first three move the pager from 0 to 3, and the fourth, on
        // the last page, is expected to open the chart.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.tuto_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The pager stays on index 3, the last of 4, and never goes past it.
        assertEquals(3, pager.getCurrentItem());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof DentalChartFragment);
    }
}
