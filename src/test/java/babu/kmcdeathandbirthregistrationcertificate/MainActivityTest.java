/*
 * Robolectric tests drive MainActivity the way a user would: tap a menu row, fill the form,
 * submit, then check the result WebView. Between submit and result, the activity fills the portal
 * page through the hidden help WebView. After a wait, it reads a results element with
 * evaluateJavascript. The helper answer plays the portal's part by feeding a value to the callback
 * the shadow kept. Toasts and dialogs are read from Robolectric's static shadows, so a test resets
 * them before asserting that nothing new appeared.
 */
package babu.kmcdeathandbirthregistrationcertificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a freshly created and resumed
     * activity. This field must stay above helpPage and resultPage, whose initializers look up its
     * views.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static final String BIRTH_URL = "https://www.kmcgov.in/KMCPortal/jsp/KMCBirthRecordSearch.jsp";
    private static final String DEATH_URL = "https://www.kmcgov.in/KMCPortal/jsp/KMCDeathRecordSearch.jsp";
    /**
     * Filled with an element id and a value. The expected values show the activity's escaping:
     * O'Brien becomes O\'Brien and a\b becomes a\\b, so the value cannot break out of the quoted
     * JavaScript string.
     */
    private static final String SET = "javascript:document.getElementById('%s').value='%s';";
    private static final String CLICK = "javascript:document.getElementById('ext-gen23').click()";
    private static final String TABLE = "<table><tr><td>Name</td></tr><tr><td>O'Brien</td></tr></table>\n";
    private static final String TABLE_JSON = "\"\\u003Ctable>\\u003Ctr>\\u003Ctd>Name\\u003C/td>\\u003C/tr>"
            + "\\u003Ctr>\\u003Ctd>O'Brien\\u003C/td>\\u003C/tr>\\u003C/table>\\n\"";
    /**
     * A JSON string holding only a newline and spaces, the read of an element that has no record
     * in it.
     */
    private static final String NOTHING_FOUND = "\"\\n      \"";

    /**
     * The hidden page that loads the portal's search forms and runs the fill-in script; resultPage
     * shows the record table or the privacy policy.
     */
    private final ShadowWebView helpPage = shadowOf((WebView) activity.findViewById(R.id.help_webview));
    private final ShadowWebView resultPage = shadowOf((WebView) activity.findViewById(R.id.result));

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The death form hides the first field, so its visibility is passed in, while the other fields
     * and the button must always show.
     */
    private void assertForm(int firstVisibility, String hint, String url) {
        assertEquals(firstVisibility, visibility(R.id.editText));
        for (int id : new int[] {R.id.editText2, R.id.editText3, R.id.button}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        assertEquals(View.INVISIBLE, visibility(R.id.listView));
        assertEquals(hint, ((EditText) activity.findViewById(R.id.editText2)).getHint().toString());
        assertEquals(url, helpPage.getLastLoadedUrl());
    }

    private void tapRow(int row) {
        // Runs what the activity has posted to the main thread, so the menu is settled before the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = activity.findViewById(R.id.listView);
        shadowOf(menu).performItemClick(row);
    }

    private void submit(String first, String name, String date) {
        ((EditText) activity.findViewById(R.id.editText)).setText(first);
        ((EditText) activity.findViewById(R.id.editText2)).setText(name);
        ((EditText) activity.findViewById(R.id.editText3)).setText(date);
        activity.findViewById(R.id.button).performClick();
    }

    /* Checks the wait and the read of the element after a submit, and answers the read. */
    private void answer(String element, String answer) {
        // Right after submit, a "Please wait..." dialog must be up. After four seconds of looper
        // time it must be gone and the results element must have been read.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please wait...", shadowOf(wait).getMessage().toString());
        assertTrue(wait.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(wait.isShowing());
        assertTrue(helpPage.getLastEvaluatedJavascript().contains("getElementById('" + element + "')"));
        helpPage.getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
    }

    private void assertResultShown() {
        assertEquals(View.VISIBLE, visibility(R.id.result));
        assertEquals(View.INVISIBLE, visibility(R.id.button));
        assertEquals("<html><body><div align=\"center\">" + TABLE + "</div></body></html>",
                resultPage.getLastLoadDataWithBaseURL().data);
    }

    /**
     * Every method other than isForMainFrame answers the birth page's Uri, which serves getUrl.
     */
    private static WebResourceRequest request(boolean forMainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? forMainFrame : Uri.parse(BIRTH_URL));
    }

    /* A failed load, reported in either form, sets loadFailed and raises the alert that OK dismisses;
     * a failed image or script of a loaded page does neither. */
    private void assertLoadErrorAlert(WebViewClient client) {
        WebView page = activity.findViewById(R.id.help_webview);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // With dialogs reset, a null latest dialog proves the subresource error raised none.
        ShadowAlertDialog.reset();
        activity.loadFailed = 0;
        client.onReceivedError(page, request(false), error);
        assertEquals(0, activity.loadFailed);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The older form reports errors by code and URL; the newer one reports them by request,
        // counting only when the request is for the main frame.
        for (Runnable failedLoad : new Runnable[] {
                () -> client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", BIRTH_URL),
                () -> client.onReceivedError(page, request(true), error)}) {
            activity.loadFailed = 0;
            failedLoad.run();
            assertEquals(1, activity.loadFailed);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("The System says:", shadowOf(alert).getTitle().toString());
            assertTrue(shadowOf(alert).getMessage().toString().startsWith("Internet not available or Server is Busy"));
            // The neutral button is the alert's OK; idling lets the dismissal run.
            alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(alert.isShowing());
        }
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
        // The stub AdView measures 50 dp times density, so a positive height shows the banner size
        // was set. A positive menu height shows the banner leaves room for the list.
        assertTrue(adContainer.getChildAt(0).getHeight() > 0);
        assertTrue(menu.getHeight() > 0);
        // The stub reports loaded once loadAd has been called, so this proves launch requested an
        // interstitial.
        assertTrue(activity.interstitialAd.isLoaded());
    }

    @Test
    public void birthSearchFillsThePortalFormAndShowsTheRecord() {
        tapRow(0);
        assertForm(View.VISIBLE, "Mother's Name", BIRTH_URL);
        assertTrue(helpPage.getWebViewClient() instanceof BirthWebViewClient);
        // A quote and a backslash test the escaping, and the date is in the dd/mm/yyyy form the
        // activity accepts.
        submit("O'Brien", "a\\b", "05/03/2019");
        // All of it arrives as one javascript: URL, the three set statements followed by the click
        // on ext-gen23.
        assertEquals(String.format(SET, "ext-comp-1004", "O\\'Brien") + String.format(SET, "ext-comp-1007", "a\\\\b")
                + String.format(SET, "ext-comp-1005", "05/03/2019") + CLICK, helpPage.getLastLoadedUrl());
        answer("TEST1", TABLE_JSON);
        assertResultShown();
    }

    @Test
    public void deathSearchFillsThePortalFormAndShowsTheRecord() {
        tapRow(1);
        assertForm(View.INVISIBLE, "Deceased Name", DEATH_URL);
        assertTrue(helpPage.getWebViewClient() instanceof DeathWebViewClient);
        // The hidden first field is left empty; the name goes to ext-comp-1004 and the date to
        // ext-comp-1006.
        submit("", "O'Brien a\\b", "05/03/2019");
        assertEquals(String.format(SET, "ext-comp-1004", "O\\'Brien a\\\\b") + String.format(SET, "ext-comp-1006", "05/03/2019")
                + CLICK, helpPage.getLastLoadedUrl());
        answer("DEATH_RESULTS", TABLE_JSON);
        assertResultShown();
    }

    @Test
    public void emptyAnswerAndBadDateAreToldAndShowNothing() {
        for (int row = 0; row < 2; row++) {
            tapRow(row);
            // 5/3/2019 lacks leading zeros and is refused with a toast. The page is not touched
            // and no wait dialog appears.
            submit("A", "B", "5/3/2019");
            assertEquals("Please enter date properly, i.e. dd/mm/yyyy and press submit again.", ShadowToast.getTextOfLatestToast());
            assertEquals(row == 0 ? BIRTH_URL : DEATH_URL, helpPage.getLastLoadedUrl());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            submit("A", "B", "05/03/2019");
            answer(row == 0 ? "TEST1" : "DEATH_RESULTS", NOTHING_FOUND);
            assertEquals("No Record Found/Incorrect Input Data.", ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, visibility(R.id.result));

            // The read of an element that the page does not hold yet gives null
            submit("A", "B", "05/03/2019");
            // Clears the previous round's toast, so the one asserted below can only come from the
            // null answer.
            ShadowToast.reset();
            answer(row == 0 ? "TEST1" : "DEATH_RESULTS", "null");
            assertEquals("No Record Found/Incorrect Input Data.", ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, visibility(R.id.result));
            // Clears this round's wait dialogs, so the next row's check for no dialog starts
            // empty.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void privacyRowShowsThePolicyFromTheAppsAssets() throws Exception {
        tapRow(2);
        assertEquals(View.VISIBLE, visibility(R.id.result));
        assertEquals("file:///android_asset/index.htm", resultPage.getLastLoadedUrl());
        // Reads the asset itself to prove the loaded URL holds the policy text.
        try (InputStream page = activity.getAssets().open("index.htm")) {
            assertTrue(new String(page.readAllBytes(), UTF_8).contains("Privacy Policy"));
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void backStepsFromResultToFormToMenuAndThenExits() {
        for (int row = 0; row < 2; row++) {
            tapRow(row);
            WebViewClient searchClient = helpPage.getWebViewClient();
            submit("A", "B", "05/03/2019");
            answer(row == 0 ? "TEST1" : "DEATH_RESULTS", TABLE_JSON);
            // The first back press from a result returns to the form. It reloads the search page
            // with a new client, which must still raise the load alert.
            activity.onBackPressed();
            assertEquals(View.INVISIBLE, visibility(R.id.result));
            assertForm(row == 0 ? View.VISIBLE : View.INVISIBLE, row == 0 ? "Mother's Name" : "Deceased Name",
                    row == 0 ? BIRTH_URL : DEATH_URL);
            assertNotSame(searchClient, helpPage.getWebViewClient());
            assertLoadErrorAlert(helpPage.getWebViewClient());

            // The second back press returns to the menu with a toast instead of leaving.
            activity.onBackPressed();
            assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, visibility(R.id.listView));
            for (int id : new int[] {R.id.editText, R.id.editText2, R.id.editText3, R.id.button}) {
                assertEquals(View.INVISIBLE, visibility(id));
            }
        }
        tapRow(2);
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, visibility(R.id.result));
        // Back from the policy page only hides it.
        assertFalse(activity.isFinishing());

        // The array lets the anonymous manager record the status; -1 means System.exit was never
        // called.
        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops the exit so the test JVM keeps running.
                throw new SecurityException("exit trapped");
            }

            // Allows every other check, including the setSecurityManager call in the finally
            // block.
            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            activity.onBackPressed();
        } finally {
            // Restores the previous manager whatever onBackPressed does, so later tests run
            // without the trap.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void failedLoadOfEitherSearchPageRaisesTheAlert() {
        // Checks both search rows, since each installs its own WebViewClient.
        for (int row = 0; row < 2; row++) {
            tapRow(row);
            assertLoadErrorAlert(helpPage.getWebViewClient());
        }
    }
}
