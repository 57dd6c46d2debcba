package babu.kmcdeathandbirthregistrationcertificate;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Any page-load error on the death search page sets the activity's loadFailed to 1 and shows an
 * alert with a single OK button that dismisses it.
 */
class DeathWebViewClient extends WebViewClient {

    final MainActivity activity;

    DeathWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        activity.loadFailed = 1;

        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle("The System says:");
        alertDialog.setMessage("Internet not available or Server is Busy, please \n press back and restart application to try again");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    /**
     * On newer platforms this callback also fires for failed subresources, so only a failed page,
     * not a failed image or script, raises the alert.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        // Redirect to the deprecated method
        if (req.isForMainFrame())
            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
    }
}
