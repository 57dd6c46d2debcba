/*
 * A single-screen app that looks up birth and death records on a remote web form that is never
 * shown, and displays the result in a second WebView. Picking a menu entry loads the matching
 * search page into the hidden helpWebView, attaches an error client and sets searchMode. Pressing
 * the button checks the date, fills and submits the form through a javascript: URL, and 4000 ms
 * later birth or death reads the result element's HTML and renders it in resultView. The fields
 * searchMode, resultShown and privacyShown are shared by the menu, the button and the back key.
 * The back key uses them to step from result to form, from form to menu, and from menu to exit. A
 * banner ad and an interstitial are loaded in onCreate, and the interstitial is shown on searches
 * and back presses when one is ready.
 */
package babu.kmcdeathandbirthregistrationcertificate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.apache.commons.text.StringEscapeUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The three inputs are reused by both searches. firstInput appears only in birth mode.
     * nameInput takes the mother's or the deceased's name, depending on the hint set by the menu.
     * dateInput must match dd/mm/yyyy before any search is sent.
     */
    private EditText firstInput;
    private EditText nameInput;
    private EditText dateInput;
    private Button searchButton;
    private ListView menuList;
    /**
     * Kept invisible the whole time. It only hosts the remote search page, which the injected
     * script fills in and which birth and death read from.
     */
    public WebView helpWebView;
    /**
     * The only WebView the user sees. It shows either the extracted result wrapped as a page or
     * the local privacy policy asset.
     */
    public WebView resultView;
    /**
     * The switch in onItemClick compares against these exact strings. Renaming an entry here
     * without changing its case label leaves that menu row doing nothing.
     */
    String[] menuItems = {"SEARCH BIRTH DETAILS", "SEARCH DEATH DETAILS", "PRIVACY POLICY"};
    /**
     * 0 means the menu, 1 the birth form and 2 the death form. onClick sends a search only in
     * modes 1 and 2, and onBackPressed branches on it.
     */
    int searchMode = 0;
    /**
     * Set to 1 only after a result has been rendered. It makes the back key return to the search
     * form instead of the menu.
     */
    int resultShown = 0;
    /**
     * Set to 1 when the policy is opened. The back key then hides the policy instead of exiting.
     */
    int privacyShown = 0;
    ArrayAdapter<String> menuAdapter;
    AdapterView.OnItemClickListener menuClickListener;
    /**
     * The same instance is reused for every show. loadAd is called on it again before each check.
     */
    InterstitialAd interstitialAd;
    /**
     * Starts at 0 as an int field. It is set to 1 by every error client when a main-frame load
     * fails.
     */
    int loadFailed ;

    /* The banner ad */
    private AdView bannerAdView;

    /* The container for the banner ad */
    private FrameLayout adContainer;

    /* The request to load a new banner ad */
    AdRequest bannerRequest = new AdRequest.Builder().build();

    /* The request to load a new interstitial ad */
    AdRequest interstitialRequest = new AdRequest.Builder().build();

    /**
     * The adaptive banner needs the width in dp, which is pixels divided by density. For example,
     * 1080 px at density 2.625 gives 411.43, and the cast truncates it to 411.
     */
    private AdSize buildAdSize() {
  /* Get the screen display */
        Display display = getWindowManager().getDefaultDisplay();

  /* Get the display width and density, then use these to calculate the ad width */
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills displayMetrics in place with the default display's size and density.
        display.getMetrics(displayMetrics);
        // The division is done in float, so the fraction survives until the int cast on the next
        // line.
        float adWidth = displayMetrics.widthPixels / displayMetrics.density;

  /* Now, create a banner ad size for this width */
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)adWidth);
    }

    /**
     * Finds the views, sets up both WebViews, shows only the menu, starts both ads and installs
     * the menu listener. The button gets no click listener here, so it does nothing until a search
     * mode is picked.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        firstInput = findViewById(R.id.editText);
        nameInput = findViewById(R.id.editText2);
        dateInput = findViewById(R.id.editText3);
        searchButton = findViewById(R.id.button);
        menuList = findViewById(R.id.listView);
        helpWebView = findViewById(R.id.help_webview);
        resultView = findViewById(R.id.result);
        // Both the javascript: form fill and the evaluateJavascript read run page script, so
        // JavaScript must stay enabled on these views.
        helpWebView.getSettings().setJavaScriptEnabled(true);
        resultView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport plus overview mode scales the result page to the screen width, and zoom
        // controls let the user enlarge it.
        resultView.getSettings().setUseWideViewPort(true);
        resultView.getSettings().setLoadWithOverviewMode(true);
        resultView.getSettings().setBuiltInZoomControls(true);

        menuAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuItems);
        menuList.setAdapter(menuAdapter);
        // This starting visibility is the searchMode 0 state that onBackPressed restores when it
        // returns to the menu.
        firstInput.setVisibility(View.INVISIBLE);
        nameInput.setVisibility(View.INVISIBLE);
        dateInput.setVisibility(View.INVISIBLE);
        searchButton.setVisibility(View.INVISIBLE);
        resultView.setVisibility(View.INVISIBLE);
        helpWebView.setVisibility(View.INVISIBLE);
        menuList.setVisibility(View.VISIBLE);

        // The completion callback is empty. The ad loads below are issued at once without waiting
        // for it.
        MobileAds.initialize(this, initializationStatus -> {
        });

    /* Initialize the interstitial ad and begin loading it */
        interstitialAd  = new InterstitialAd(this);
        // The ad unit ids come from string resources, so they can be changed without touching this
        // code.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(interstitialRequest);

        /* Find the ad container on the layout */
        adContainer = findViewById(R.id.ad_view_container);

    /* Initialize the banner ad and add it to the view hierarchy */
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.banner_home_footer));
        // The banner joins the layout before its size is set. Size must be set before loadAd on
        // the next lines.
        adContainer.addView(bannerAdView);

    /* Determine the banner ad size for the device, and then load a banner ad */

        bannerAdView.setAdSize(buildAdSize());
        // The same request objects are reused for every load.
        bannerAdView.loadAd(bannerRequest);

        // Any exception while building or attaching the listener is swallowed, which leaves the
        // menu unresponsive.
        try {
            menuClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The choice is made by the row's displayed text, not its position. Reordering
                    // menuItems keeps working, but changing a label does not.
                    String value = ((TextView) view).getText().toString();
                    switch (value) {
                        case "SEARCH BIRTH DETAILS":
                            firstInput.setVisibility(View.VISIBLE);
                            nameInput.setVisibility(View.VISIBLE);
                            dateInput.setVisibility(View.VISIBLE);
                            searchButton.setVisibility(View.VISIBLE);
                            resultView.setVisibility(View.INVISIBLE);
                            helpWebView.setVisibility(View.INVISIBLE);
                            // The search page starts loading as soon as the mode is chosen, so its
                            // form can be present by the time the user presses search.
                            helpWebView.loadUrl("https://www.kmcgov.in/KMCPortal/jsp/KMCBirthRecordSearch.jsp");
                            menuList.setVisibility(View.INVISIBLE);
                            // The same EditText serves both searches, and only its hint changes
                            // per mode.
                            nameInput.setHint("Mother's Name");
                            // A new client is installed on each entry. It sets loadFailed and
                            // alerts only when the page itself fails to load.
                            helpWebView.setWebViewClient(new BirthWebViewClient(MainActivity.this));
                            // This is where the button first gets its listener. Without it,
                            // onClick is never reached.
                            findViewById(R.id.button).setOnClickListener(MainActivity.this);
                            // Mode 1 makes onClick read all three inputs and call birth.
                            searchMode = 1;
                            break;
                        case "SEARCH DEATH DETAILS":
                            // The death search takes no first input, so that field is hidden.
                            firstInput.setVisibility(View.INVISIBLE);
                            nameInput.setVisibility(View.VISIBLE);
                            dateInput.setVisibility(View.VISIBLE);
                            searchButton.setVisibility(View.VISIBLE);
                            resultView.setVisibility(View.INVISIBLE);
                            helpWebView.setVisibility(View.INVISIBLE);
                            helpWebView.loadUrl("https://www.kmcgov.in/KMCPortal/jsp/KMCDeathRecordSearch.jsp");
                            menuList.setVisibility(View.INVISIBLE);
                            nameInput.setHint("Deceased Name");
                            helpWebView.setWebViewClient(new DeathWebViewClient(MainActivity.this));
                            findViewById(R.id.button).setOnClickListener(MainActivity.this);
                            searchMode = 2;
                            break;
                        case "PRIVACY POLICY":
                            try {
                                // The policy is shown over the menu without changing searchMode,
                                // which stays 0.
                                resultView.setVisibility(View.VISIBLE);
                                resultView.loadUrl("file:///android_asset/index.htm");
                                privacyShown = 1;
                            } catch (Exception e) {
                                // Any failure shows the exception text to the user instead of
                                // ending the click.
                                Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
            };
            // This is the only place the listener is attached in onCreate. onBackPressed
            // re-attaches the same object when it rebuilds the menu.
            menuList.setOnItemClickListener(menuClickListener);
        } catch (Exception ignored) { }
    }

    /**
     * Only the search button is handled. Any exception inside is swallowed, so a failed search
     * shows nothing further.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.button) {

                // The interstitial is shown only if isLoaded reports an ad that is ready at this
                // moment. The loadAd call just before it starts a fresh load.
                interstitialAd.loadAd(interstitialRequest);
                if(interstitialAd.isLoaded())
                    interstitialAd.show();

                // In mode 0 the button press does nothing beyond the ad step.
                if (searchMode == 1) {
                    String parentName = firstInput.getEditableText().toString().trim();
                    String motherName = nameInput.getEditableText().toString().trim();
                    String birthDate = dateInput.getEditableText().toString().trim();
                    // matches needs the whole string to fit. For example, 05/11/2019 passes, while
                    // 5/11/2019 fails because each part needs exactly two or four digits. No range
                    // is checked, so 99/99/0000 also passes.
                    if(birthDate.matches("([0-9]{2})/([0-9]{2})/([0-9]{4})")) {
                        // Fill in the portal's search form and submit it
                        final String script = "javascript:document.getElementById('ext-comp-1004').value='" + escapeForScript(parentName) + "';" +
                                "javascript:document.getElementById('ext-comp-1007').value='" + escapeForScript(motherName) + "';" +
                                "javascript:document.getElementById('ext-comp-1005').value='" + escapeForScript(birthDate) + "';" +
"javascript:document.getElementById('ext-gen23').click()";

                // A javascript: URL runs its code in the current page without navigating away.
                // After the first statement, each repeated javascript: prefix is read as a
                // statement label, so all four statements run: three fields are set and the submit
                // element is clicked.
                helpWebView.loadUrl(script);

                        // The dialog cannot be cancelled, which blocks further input until the
                        // delayed task dismisses it.
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setTitle("");
                        alertDialog.setMessage("Please wait...");
                        alertDialog.setCancelable(false);
                        alertDialog.show();

                        // Give the portal time to answer before reading the result
                        // The result is read after a fixed 4000 ms, whatever state the portal page
                        // is in at that moment. An answer that arrives later is not seen and shows
                        // as "No Record Found".
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // The argument is not used. birth reads from the helpWebView field
                            // itself.
                            birth(helpWebView);
                            alertDialog.dismiss();
                        }, 4000);

                    } else
                        Toast.makeText(MainActivity.this, "Please enter date properly, i.e. dd/mm/yyyy and press submit again.", Toast.LENGTH_LONG).show();
                    }
                else if (searchMode == 2) {
                    // Death mode reads only the name and date. The hidden first input is ignored
                    // even if it holds text.
                    String deceasedName = nameInput.getEditableText().toString().trim();
                    String deathDate = dateInput.getEditableText().toString().trim();
                    if(deathDate.matches("([0-9]{2})/([0-9]{2})/([0-9]{4})")) {
                        // Fill in the portal's search form and submit it
                        String script = "javascript:document.getElementById('ext-comp-1004').value='" + escapeForScript(deceasedName) + "';" +
                                "javascript:document.getElementById('ext-comp-1006').value='" + escapeForScript(deathDate) + "';" +
                                "javascript:document.getElementById('ext-gen23').click()";

                        // This runs the same javascript: technique as the birth branch, but fills
                        // two fields instead of three.
                        helpWebView.loadUrl(script);
                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setTitle("");
                        alertDialog.setMessage("Please wait...");
                        alertDialog.setCancelable(false);
                        alertDialog.show();

                            // Give the portal time to answer before reading the result
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // This is the same delayed read as the birth branch, taken from the
                            // death page's result element.
                            death(helpWebView);
                            alertDialog.dismiss();
                            }, 4000);

                    }
                    else
                        Toast.makeText(MainActivity.this, "Please enter date properly, i.e. dd/mm/yyyy and press submit again.", Toast.LENGTH_LONG).show();
                }

            }
        } catch (Exception ignored) {
        }
    }

    /* Escapes a value so it can sit inside a single-quoted script string */
    private static String escapeForScript(String value) {
        // Backslashes are doubled before quotes are escaped. For example, O'Brien becomes
        // O\'Brien. In the reverse order the backslash added for the quote would be doubled too,
        // giving O\\'Brien, which ends the string early.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * evaluateJavascript hands back the result JSON-encoded, so a string arrives in quotes with
     * its newlines as \n. The literal compared below is that encoded form of a newline plus six
     * spaces, which is treated as the portal's empty result. The read gives null when the element
     * is absent because the page has not loaded, and that is no result either.
     */
    public void birth(View v) {
        // evaluateJavascript returns at once and runs the callback later on the main thread. This
        // try covers only the call, not the code inside the callback.
        try {
            // Read the search result from the portal page and show it
            helpWebView.evaluateJavascript("(function(){return window.document.getElementById('TEST1').innerHTML})();",

                    value -> {
                        // Any other value, including a result element with different whitespace,
                        // is treated as a record and rendered.
                        if(!value.equals("\"\\n      \"") && !value.equals("null")) {
                            // The value still carries the JSON quoting from evaluateJavascript. Its
                            // quotes are cut off and its escapes undone before it is wrapped as a
                            // page.
                            value = StringEscapeUtils.unescapeJson(value.substring(1, value.length() - 1));
                            // The fragment is centred and given a minimal html and body wrapper,
                            // so resultView can load it as a whole page.
                            value = "<html><body><div align=\"center\">"+value+"</div></body></html>";
                            // Unlike loadData, loadDataWithBaseURL takes the markup as is, without
                            // encoding characters such as '#'. The empty base URL gives the
                            // fragment no origin to resolve links against.
                            resultView.loadDataWithBaseURL("", value, "text/html", "UTF-8", "");
                            // The button is hidden and the result raised above the form, so the
                            // result covers the inputs. resultShown then makes the back key return
                            // to the form.
                            searchButton.setVisibility(View.INVISIBLE);
                            resultView.setVisibility(View.VISIBLE);
                            resultView.bringToFront();
                            resultShown = 1;
                        }
                        else
                            Toast.makeText(MainActivity.this, "No Record Found/Incorrect Input Data.", Toast.LENGTH_LONG).show();
                    });
        } catch (Exception ignored) { }
    }

    /**
     * Works like birth, but reads the death page's result element. The empty-result literal and
     * the null check are the same.
     */
    public void death(View v) {
        try {
            // Read the search result from the portal page and show it
            helpWebView.evaluateJavascript("(function(){return window.document.getElementById('DEATH_RESULTS').innerHTML})();",
                    value -> {
                        if(!value.equals("\"\\n      \"") && !value.equals("null")) {
                            value = StringEscapeUtils.unescapeJson(value.substring(1, value.length() - 1));
                            value = "<html><body><div align=\"center\">"+value+"</div></body></html>";
                            resultView.loadDataWithBaseURL("", value, "text/html", "UTF-8", "");
                            searchButton.setVisibility(View.INVISIBLE);
                            resultView.setVisibility(View.VISIBLE);
                            resultView.bringToFront();
                            resultShown = 1;
                        }
                        else
                            Toast.makeText(MainActivity.this, "No Record Found/Incorrect Input Data.", Toast.LENGTH_LONG).show();
                    });
        } catch (Exception ignored) { }
    }

    /**
     * Steps back one level based on searchMode and resultShown. From a result it goes to a freshly
     * reloaded form, and from a form to the menu. resultShown only ever holds 0 or 1, so modes 1
     * and 2 always match one of the first four branches. The privacy check is therefore reached
     * only in mode 0, and exit only in mode 0 with no policy open.
     */
    @Override
    public void onBackPressed() {
        try {
            if (searchMode == 1 && resultShown == 1) {
                interstitialAd.loadAd(interstitialRequest);
                if(interstitialAd.isLoaded())
                    interstitialAd.show();

                firstInput.setVisibility(View.VISIBLE);
                nameInput.setVisibility(View.VISIBLE);
                dateInput.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.INVISIBLE);
                helpWebView.setVisibility(View.INVISIBLE);
                // Reloading the search page gives the next search an empty form instead of the
                // previous results page.
                helpWebView.loadUrl("https://www.kmcgov.in/KMCPortal/jsp/KMCBirthRecordSearch.jsp");
                menuList.setVisibility(View.INVISIBLE);
                nameInput.setHint("Mother's Name");
                // This client behaves like BirthWebViewClient: main-frame failures set loadFailed
                // and show the same alert.
                helpWebView.setWebViewClient(new WebViewClient(){

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        loadFailed = 1;

                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setTitle("The System says:");
                        alertDialog.setMessage("Internet not available or Server is Busy, please \n press back and restart application to try again");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }

                    @TargetApi(android.os.Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                        // Redirect to the deprecated method
                        if (req.isForMainFrame())
                            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                    }
                });
                // Clearing and then setting the listener leaves this activity as the button's only
                // click listener.
                findViewById(R.id.button).setOnClickListener(null);
                findViewById(R.id.button).setOnClickListener(this);
                searchMode = 1;
                // With resultShown back to 0, the next back press leaves the form for the menu.
                resultShown = 0;
            }
            else if (searchMode == 1 && resultShown == 0) {
                interstitialAd.loadAd(interstitialRequest);
                if(interstitialAd.isLoaded())
                    interstitialAd.show();
                // The adapter is rebuilt from the same menuItems, so the menu shows the same three
                // rows as at start-up.
                menuAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuItems);
                menuList.setAdapter(menuAdapter);
                firstInput.setVisibility(View.INVISIBLE);
                nameInput.setVisibility(View.INVISIBLE);
                dateInput.setVisibility(View.INVISIBLE);
                searchButton.setVisibility(View.INVISIBLE);
                resultView.setVisibility(View.INVISIBLE);
                helpWebView.setVisibility(View.INVISIBLE);
                menuList.setVisibility(View.VISIBLE);
                // The same listener object created in onCreate is attached again.
                menuList.setOnItemClickListener(null);
                menuList.setOnItemClickListener(menuClickListener);
                searchMode = 0;
                // searchMode is now 0, so the next back press exits unless the privacy policy has
                // been opened meanwhile.
                Toast.makeText(MainActivity.this,"Press back again to exit.", Toast.LENGTH_LONG).show();
            }
            else if (searchMode == 2 && resultShown == 1) {
                interstitialAd.loadAd(interstitialRequest);
                if(interstitialAd.isLoaded())
                    interstitialAd.show();

                // The death form's layout is restored, with the first input kept hidden.
                firstInput.setVisibility(View.INVISIBLE);
                nameInput.setVisibility(View.VISIBLE);
                dateInput.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.INVISIBLE);
                helpWebView.setVisibility(View.INVISIBLE);
                // This reloads the death search page for a fresh form, as the birth branch does.
                helpWebView.loadUrl("https://www.kmcgov.in/KMCPortal/jsp/KMCDeathRecordSearch.jsp");
                menuList.setVisibility(View.INVISIBLE);
                nameInput.setHint("Deceased Name");
                // This client behaves like DeathWebViewClient, so a failed reload still raises the
                // network alert.
                helpWebView.setWebViewClient(new WebViewClient(){

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        loadFailed = 1;

                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setTitle("The System says:");
                        alertDialog.setMessage("Internet not available or Server is Busy, please \n press back and restart application to try again");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }

                    @TargetApi(android.os.Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                        // Redirect to the deprecated method
                        if (req.isForMainFrame())
                            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                    }
                });
                // As in the birth branch, the button ends up with this activity as its single
                // listener.
                findViewById(R.id.button).setOnClickListener(null);
                findViewById(R.id.button).setOnClickListener(this);
                searchMode = 2;
                // Clearing resultShown makes the following back press return to the menu.
                resultShown = 0;
            }
            else if (searchMode == 2 && resultShown == 0) {
                interstitialAd.loadAd(interstitialRequest);
                if(interstitialAd.isLoaded())
                    interstitialAd.show();

                // This restores the menu exactly as onCreate first built it.
                menuAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuItems);
                menuList.setAdapter(menuAdapter);
                firstInput.setVisibility(View.INVISIBLE);
                nameInput.setVisibility(View.INVISIBLE);
                dateInput.setVisibility(View.INVISIBLE);
                searchButton.setVisibility(View.INVISIBLE);
                resultView.setVisibility(View.INVISIBLE);
                helpWebView.setVisibility(View.INVISIBLE);
                menuList.setVisibility(View.VISIBLE);
                menuList.setOnItemClickListener(null);
                menuList.setOnItemClickListener(menuClickListener);
                // Mode 0 means a further back press reaches the privacy check or the exit branch.
                searchMode = 0;
                Toast.makeText(MainActivity.this,"Press back again to exit.", Toast.LENGTH_LONG).show();
            }

            else if(privacyShown == 1) {
                // Only the policy view is hidden. The menu under it stays visible and searchMode
                // stays 0.
                resultView.setVisibility(View.INVISIBLE);
                privacyShown = 0;
            }
            else {
                // finish closes the activity and the process is then ended, so the next launch
                // starts from onCreate with all fields at their initial values.
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        } catch (Exception ignored) { }
    }
}
