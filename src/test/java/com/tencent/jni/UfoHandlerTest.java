/*
 * Creates edit boxes, image buttons and web views through JNIInterface and checks the Android
 * views that appear in the activity's overlay container. Each create call returns a flag string,
 * and later calls use that flag to name the view. The tests idle the main looper after their calls
 * before checking views, and read the engine's callbacks from RunningApp's log. A flag that names
 * no view changes nothing, and reads on it give empty text or false.
 */
package com.tencent.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.main.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The engine's native views, driven through the running app's JNIInterface. */
@RunWith(RobolectricTestRunner.class)
public class UfoHandlerTest {
    private RunningApp app;
    private JNIInterface jni;

    @Before
    public void start() {
        app = RunningApp.start();
        jni = app.jni();
    }

    @After
    public void finish() {
        app.finish();
    }

    private static void idle() {
        // Runs every task queued on the main looper; the view checks after jni calls come only
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest view in ActivityMain's container (the child laid over the GL view). */
    private View newest() {
        ViewGroup box = (ViewGroup) ((ViewGroup) app.activity.findViewById(android.R.id.content)).getChildAt(1);
        return box.getChildAt(box.getChildCount() - 1);
    }

    @Test
    public void editBoxLivesThroughTheEngineCalls() throws Exception {
        // The arguments include text size 24 and initial text abc. The view comes out
        // right-aligned and masked as a password.
        String flag = jni.createEditText(10, 20, 300, 40, 24, 0xff00ff00, true, true, "abc", true, 1, 2, "name");
        idle();
        EditText edit = (EditText) newest();
        assertEquals("abc", jni.getText(flag));
        // The initial text does not count as a change.
        assertFalse(jni.isEditTextChanged(flag));
        assertEquals(24f, edit.getTextSize(), 0);
        assertEquals(Gravity.RIGHT, edit.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Several setters are queued before one idle, and all of them apply. The text change
        // reaches the engine with the old and new text.
        jni.setText(flag, "hello");
        jni.setTextSize(flag, 30);
        jni.setTextColor(flag, 0xff0000ff);
        jni.setViewPosition(flag, 5, 6);
        jni.setViewWidth(flag, 200);
        jni.setViewHeight(flag, 50);
        jni.hideView(flag);
        idle();
        assertEquals("hello", jni.getText(flag));
        assertTrue(jni.isEditTextChanged(flag));
        assertEquals("ufoOnTextChanged(\"" + flag + "\", \"abc\", \"hello\")", RunningApp.awaitEngine("ufoOnTextChanged"));
        assertEquals(30f, edit.getTextSize(), 0);
        assertEquals(0xff0000ff, edit.getCurrentTextColor());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) edit.getLayoutParams();
        // Position goes to the left and top margins, and size goes to the layout params' width and
        // height.
        assertEquals("5 6 200 50", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
        assertEquals(View.INVISIBLE, edit.getVisibility());

        // The maximum length applies to text set afterwards, so abcdefg is cut to abcd.
        jni.setTextMaxLength(flag, 4);
        jni.setText(flag, "abcdefg");
        jni.showView(flag);
        idle();
        assertEquals("abcd", jni.getText(flag));
        assertEquals(View.VISIBLE, edit.getVisibility());
        jni.clearText(flag);
        idle();
        assertEquals("", edit.getText().toString());

        // a flag that names no view changes nothing
        jni.setText("none", "x");
        jni.setViewWidth("none", 1);
        idle();
        // Reads on the unknown flag give empty text and no change.
        assertEquals("", jni.getText("none"));
        assertFalse(jni.isEditTextChanged("none"));

        // After removal the view has no parent, and its flag reads as empty.
        jni.removeView(flag);
        idle();
        assertNull(edit.getParent());
        assertEquals("", jni.getText(flag));
    }

    @Test
    public void imageButtonShowsItsPressedImageAndTellsTheEngine() throws Exception {
        // A normal image and a pressed image. Their paths start with a slash, while shown reads
        // the same files as assets without it.
        String flag = jni.createImageButton(0, 0, 64, 64, true, "/images/clock_font.png", "/images/android-logo-mask.png");
        idle();
        ImageView button = (ImageView) newest();
        assertTrue(shown(button, "images/clock_font.png"));

        // Touch down shows the pressed image and sends action 0. Touch up restores the normal
        // image and sends 1, which is the last engine call logged.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(shown(button, "images/android-logo-mask.png"));
        assertEquals("ufoOnButtonAction(\"" + flag + "\", 0)", RunningApp.awaitEngine("ufoOnButtonAction"));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(shown(button, "images/clock_font.png"));
        assertEquals("ufoOnButtonAction(\"" + flag + "\", 1)", RunningApp.engineLog().get(RunningApp.engineLog().size() - 1));
    }

    private boolean shown(ImageView view, String asset) throws Exception {
        // Compares the shown bitmap with the asset freshly decoded, pixel by pixel.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(app.activity.getAssets().open(asset)));
    }

    @Test
    public void webViewLivesThroughTheEngineCallsAndTimesOut() throws Exception {
        String flag = jni.webViewCreate(0, 0, 300, 200, "http://127.0.0.1:9/a", 0xffffffff, true);
        idle();
        WebViewItem web = (WebViewItem) newest();
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1:9/a", shadow.getLastLoadedUrl());

        // the host's part: two pages in its history
        shadow.pushEntryToHistory("http://127.0.0.1:9/a");
        shadow.pushEntryToHistory("http://127.0.0.1:9/b");
        // With two history entries, going back is possible and going forward is not; after one
        // step back, forward becomes possible.
        assertTrue(jni.webViewCanGoBack(flag));
        assertFalse(jni.webViewCanGoForward(flag));
        jni.webViewGoBack(flag);
        idle();
        assertTrue(jni.webViewCanGoForward(flag));
        // Several calls are queued before one idle. Each reaches the WebView once, and enabling
        // the cache gives cache mode LOAD_DEFAULT.
        jni.webViewGoForward(flag);
        jni.webViewLoadUrl(flag, "http://127.0.0.1:9/c");
        jni.webViewRefresh(flag);
        jni.webViewSetCacheEnabled(flag, true);
        jni.webViewSetVisible(flag, false);
        idle();
        assertEquals(1, shadow.getGoForwardInvocations());
        assertEquals("http://127.0.0.1:9/c", shadow.getLastLoadedUrl());
        assertEquals(1, shadow.getReloadInvocations());
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // a page starts and never finishes: its timer's message 33 ends the wait
        jni.webViewSetVisible(flag, true);
        idle();
        // A started page lays a progress bar over the web view.
        shadow.getWebViewClient().onPageStarted(web, "http://127.0.0.1:9/c", null);
        assertTrue(newest() instanceof ProgressBar);
        // Polls for up to 10 s, sleeping 20 ms and running the main looper each time, until a
        // toast appears.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        // The toast must show the timeout text, and the progress bar must be gone so the web view
        // is newest again.
        assertEquals("加载超时，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(web, newest());

        // After closing, the view has left the layout and the flag no longer answers.
        jni.webViewClose(flag);
        idle();
        assertNull(web.getParent());
        assertFalse(jni.webViewCanGoBack(flag));
    }

    @Test
    public void hideKeyboardAnswersTheWaitingEngine() throws Exception {
        // The keyboard is shown first. ufoHideKeyboard then runs on its own thread and blocks
        // until the main thread has hidden the keyboard, so the loop keeps the main looper running
        // until that thread ends.
        InputMethodManager imm = app.activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(app.view(), 0);
        boolean[] hidden = new boolean[1];
        Thread engine = new Thread(() -> hidden[0] = jni.ufoHideKeyboard());
        long start = System.currentTimeMillis();
        engine.start();
        while (engine.isAlive()) {
            idle();
            engine.join(10);
        }
        // The call must return within 2.5 s, report true, and leave the soft input hidden.
        assertTrue(System.currentTimeMillis() - start < 2500);
        assertTrue(hidden[0]);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void setBrightnessSetsTheWindowsBrightness() {
        jni.setBrightness(0.5f);
        idle();
        // 0.5 maps to (5 + 0.5 × 250) / 250 = 130 / 250 = 0.52 as the window's brightness.
        assertEquals((5 + 0.5f * 250) / 250, app.activity.getWindow().getAttributes().screenBrightness, 1e-6);
    }
}
