/*
 * Drives a page inside a WebView from Java and reads values back from it. Commands are sent as
 * script text; each query takes a fresh receiver id, registers its callback under that id in
 * ResultBridge, then runs a script that sends the id and a JSON-encoded value to the interface
 * exposed as Flipmag. ResultBridge.onResult parses that message, removes the callback for the id
 * and hands it the value, so each registration is answered once.
 */
package flipboard.gui.item;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import c.c.a.a_2;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlipmagBridge extends c.c.a.c_2 implements FlipmagDetailView.Flipmag {
    /**
     * Starts at 0 and only advances through incrementAndGet, so the first receiver id is 1; being
     * atomic, concurrent callers never share an id.
     */
    private AtomicLong receiverIds;
    private ResultBridge resultBridge;

    public FlipmagBridge(WebView webView, c.c.a.d_2 logger) {
        super(webView, logger);
        this.init();
    }

    public FlipmagBridge(WebView webView) {
        super(webView);
        this.init();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void evaluateJavascript(String javascript) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.webView.evaluateJavascript(javascript, null);
        } else {
            this.webView.loadUrl("javascript:" + javascript);
        }
    }

    private void init() {
        this.resultBridge = new ResultBridge();
        this.receiverIds = new AtomicLong();
        // The interface is registered before the helper script runs, so page code can reach
        // Flipmag.onResult under that name.
        this.webView.addJavascriptInterface(this.resultBridge, "Flipmag");
        // Defines a page function that wraps a receiver id into a callback posting its stringified
        // result back through Flipmag.onResult.
        evaluateJavascript("function GoldenGate$$CreateCallback(receiver) {" +
                "    return function(result) {" +
                "        Flipmag.onResult(JSON.stringify({receiver: receiver, result: JSON.stringify(result)}))" +
                "    }" +
                "}");
    }

    @Override
    public void didFlipToPageAtIndex(int pageIndex) {
        final Map<String, Object> params = new HashMap<String, Object>();
        // The index is serialized with the inherited toJson before being spliced into the call.
        final String _final = "FLDidFlipToPageAtIndex(" + toJson(pageIndex) + ");";
        evaluateJavascript(_final);
    }

    @Override
    public void getScrollHeight(a_2<Integer> callback) {
        final long receiverId = this.receiverIds.incrementAndGet();
        this.resultBridge.register(receiverId, new ScrollHeightCallback(this, callback));
        // The value is stringified inside the message, so a height of 1234 arrives as
        // {"receiver":1,"result":"1234"} and the registered wrapper gets the text 1234. The legacy
        // variants read document.body instead of document.scrollingElement.
        this.evaluateJavascript("Flipmag.onResult(JSON.stringify({receiver:" + receiverId + ", result:JSON.stringify(document.scrollingElement.scrollHeight)}));");
    }

    @Override
    public void getScrollHeightLegacy(a_2<Integer> callback) {
        final long receiverId = this.receiverIds.incrementAndGet();
        this.resultBridge.register(receiverId, new LegacyScrollHeightCallback(this, callback));
        this.evaluateJavascript("Flipmag.onResult(JSON.stringify({receiver:" + receiverId + ", result:JSON.stringify(document.body.scrollHeight)}));");
    }

    @Override
    public void getScrollWidth(a_2<Integer> callback) {
        final long receiverId = this.receiverIds.incrementAndGet();
        this.resultBridge.register(receiverId, new ScrollWidthCallback(this, callback));
        this.evaluateJavascript("Flipmag.onResult(JSON.stringify({receiver:" + receiverId + ", result:JSON.stringify(document.scrollingElement.scrollWidth)}));");
    }

    @Override
    public void getScrollWidthLegacy(a_2<Integer> callback) {
        final long receiverId = this.receiverIds.incrementAndGet();
        this.resultBridge.register(receiverId, new LegacyScrollWidthCallback(this, callback));
        this.evaluateJavascript("Flipmag.onResult(JSON.stringify({receiver:" + receiverId + ", result:JSON.stringify(document.body.scrollWidth)}));");
    }

    @Override
    public void incrementPageCount() {
        final Map<String, Object> params = new HashMap<String, Object>();
        final String _final = "FLIncrementPageCount();";
        evaluateJavascript(_final);
    }

    /**
     * Hands results coming back from JavaScript to the registered callbacks.
     */
    public static final class ResultBridge {
        /**
         * The callbacks for results, WeakReferences to avoid leaking any callbacks passed in
         */
        Map<Long, WeakReference<a_2<String>>> callbacks;

        public ResultBridge() {
            // Synchronized because JavaScript interface calls arrive on a WebView thread, not the
            // thread that registers callbacks.
            this.callbacks = Collections.synchronizedMap(new HashMap<Long, WeakReference<a_2<String>>>());
        }

        void register(long receiver, a_2<String> callback) {
            // Only a weak reference is kept, so a callback that nothing else holds may be cleared
            // before its result arrives.
            this.callbacks.put(receiver, new WeakReference<a_2<String>>(callback));
        }

        @JavascriptInterface
        public void onResult(String json) {
            try {

                JSONObject object = new JSONObject(json);
                long receiver = (long) object.getLong("receiver");
                // The result field is read back in its string form, whatever JSON type it holds.
                String result = object.get("result").toString();
                // The entry is removed as it is read, so each registration is consumed once; if
                // the reference was cleared, get returns null and the result is dropped.
                a_2<String> callback = this.callbacks.remove(receiver).get();

                if (callback != null) {
                    callback.onResult(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
