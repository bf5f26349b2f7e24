package standin;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.facebook.login.widget.LoginButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Facebook's login page, which is not rebuilt: it taps the app's LoginButton, lets
 * the SDK open its own FacebookActivity and web dialog, and answers that dialog as the page does
 * when the stand-in server's user accepts, granting the permissions that the dialog asked for.
 * FacebookActivity's result then goes back to the app's activity, as on a phone.
 */
public class FacebookSignIn {

    public static void logIn(AppCompatActivity activity, LoginButton loginButton, GraphServer server) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        loginButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        shadowOf(controller.get()).setCallingActivity(activity.getComponentName());
        controller.setup();
        idle();
        FacebookActivity facebookActivity = controller.get();
        DialogFragment dialogFragment = (DialogFragment) facebookActivity.getSupportFragmentManager().findFragmentByTag("FacebookDialogFragment");
        WebView webView = findWebView(dialogFragment.getDialog().getWindow().getDecorView());

        String scope = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("scope");
        String signedRequest = "standin." + Base64.encodeToString(("{\"user_id\":\"" + server.userId + "\"}").getBytes(), Base64.NO_WRAP);
        String answer = "fbconnect://success#access_token=" + UUID.randomUUID() + "&expires_in=5184000"
                + "&granted_scopes=" + scope + "&denied_scopes=&signed_request=" + signedRequest;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, answer);
        idle();

        ShadowActivity shadowFacebookActivity = shadowOf(facebookActivity);
        Intent data = shadowFacebookActivity.getResultIntent();
        shadowOf(activity).receiveResult(started.intent, shadowFacebookActivity.getResultCode(), data);
        idle();
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the app's background work and the stand-in server answer. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }
}
