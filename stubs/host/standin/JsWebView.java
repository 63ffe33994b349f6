package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView's JavaScript engine, which Robolectric lacks: a shadow (use with
 * {@code @Config(shadows = JsWebView.class)}) whose evaluateJavascript runs the script under Rhino
 * in a fresh scope. As a real WebView does, it posts the JSON encoding of the last expression's
 * value (a string result arrives quoted) to the callback on the main looper, and "null" when the
 * value is undefined or the script throws.
 */
@Implements(WebView.class)
public class JsWebView extends ShadowWebView {

    @Implementation
    protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
        String result = "null";
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            // Each call gets a fresh scope with only the standard objects. Unlike a WebView, there
            // are no page globals such as window or document, and nothing one script defines is
            // seen by the next.
            Scriptable scope = cx.initStandardObjects();
            Object value = cx.evaluateString(scope, script, "evaluateJavascript", 1, null);
            Object json = NativeJSON.stringify(cx, scope, value, null, null);
            if (json instanceof CharSequence) {
                result = json.toString();
            }
        } catch (RhinoException e) {
            System.err.println("JsWebView: " + e.getMessage());
        } finally {
            Context.exit();
        }
        final String value = result;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue(value);
                }
            });
        }
    }
}
