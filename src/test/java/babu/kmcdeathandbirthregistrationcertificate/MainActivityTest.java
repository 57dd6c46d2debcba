package babu.kmcdeathandbirthregistrationcertificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void launchShowsMenuAndBannerWithFormAndPagesHidden() {
        ListView menu = activity.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals("SEARCH BIRTH DETAILS", menu.getAdapter().getItem(0));
        assertEquals("SEARCH DEATH DETAILS", menu.getAdapter().getItem(1));
        assertEquals("PRIVACY POLICY", menu.getAdapter().getItem(2));
        for (int id : new int[] {R.id.editText, R.id.editText2, R.id.editText3, R.id.button, R.id.help_webview, R.id.result}) {
            assertEquals(View.INVISIBLE, visibility(id));
        }
        FrameLayout adContainer = activity.findViewById(R.id.ad_view_container);
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
        assertTrue(adContainer.getChildAt(0).getHeight() > 0);
        assertTrue(menu.getHeight() > 0);
        assertTrue(activity.interstitialAd.b());
    }
}
