/*
 * Drives the whole app through Robolectric as a user would, keeping its own stack of activity
 * controllers so that starts, finishes, results and recreation follow a phone's order. The
 * constructor starts a BackendServer with one user and points both the app's URLs and its
 * attachment database manager at it. Every wait goes through step, which advances the main looper
 * in 50 ms slices, first waiting for the app's server request to finish and afterwards bringing
 * back the activity below when the top one finishes. Each new screen is printed with its
 * fragments, web view URL, alert and texts, and the web page's part is played by calling the web
 * view client directly.
 */
package app;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;
import com.valtelin.jp.mouthstatus.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import standin.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a person would on a phone: starts the back-end stand-in, points
 * the app at it, sends the launcher intent, follows each activity the app starts, plays the web
 * page's part where the app shows a web view, and prints each screen it reaches with its texts.
 * Used by the start (StartApp) and by the tests.
 */
public class AppDriver {

    /**
     * Created in the constructor; it answers all of the app's requests for this run.
     */
    public final BackendServer server;
    /**
     * The id the server gave the user added in the constructor; signInOnTheWeb asks for that
     * user's cookies.
     */
    public final int parentId;
    /**
     * The activity on top of the stack; each method that finds or clicks views looks only at it
     * and its dialogs.
     */
    public Activity current;
    /**
     * The head is the top screen: start pushes, back and recreate pop, and peek always gives the
     * one the user sees.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Every printed screen and web page step goes here.
     */
    private final PrintStream out;

    /**
     * The server must exist before any activity, because the URLs and the database manager's base
     * URL are both set from its address here.
     */
    public AppDriver(PrintStream out) throws IOException {
        this.out = out;
        server = new BackendServer();
        parentId = server.addUser("はなこ", "GP-A1");
        GumApplication app = (GumApplication) RuntimeEnvironment.getApplication();
        app.getAttachmentDBManager().baseURL = server.baseUrl();
        URLs.initURLs(server.baseUrl());
        // Robolectric's media player plays only the sources it is told of: the app's sounds are,
        // an hour long, as its looping doubles its pending events on every turn.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /** Sends the launcher intent, as the home screen of a phone does. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Goes through start, so the launcher activity is pushed like any other.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts the activity that the intent names on top of the current one, and lets it settle. The
     * one below is paused and stopped, or, when it has finished, destroyed, as on a phone; starts
     * that the app asked for before are dropped.
     */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        // The screen below is paused before the new one is created, as on a phone.
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null) below.pause();
        // Any starts queued before this one are dropped, so follow waits for the next start the
        // app asks for rather than an older one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        try {
            // The intent must name an explicit component; its class name is loaded and must be an
            // Activity.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start and resume, so the new screen is on top and resumed before
            // the one below is stopped.
            screens.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (below != null) {
            below.stop();
            // A screen that finished while starting the new one is destroyed and removed from the
            // stack, so back never returns to it.
            if (below.get().isFinishing()) screens.remove(below.destroy());
        }
        current = screens.peek().get();
        // 300 ms is six 50 ms steps, giving the new screen's first requests time to be answered
        // before it is printed.
        idle(300);
        print();
        return current;
    }

    /** The screen is built again, as after a rotation: its fragments come back from its saved state. */
    public Activity recreate() {
        // The old screen's controller leaves the stack and its replacement takes its place, so the
        // stack depth doesn't change.
        ActivityController<? extends Activity> old = screens.pop();
        Bundle state = new Bundle();
        // The state is saved before destroy, as Android does, so the bundle holds the fragments'
        // saved state.
        old.pause().stop().saveInstanceState(state).destroy();
        // The same class and intent are built again and handed the saved bundle, so the fragments
        // come back from it.
        screens.push(Robolectric.buildActivity(old.get().getClass(), old.get().getIntent()).setup(state));
        current = screens.peek().get();
        // Unlike start, the new screen isn't printed.
        idle(300);
        return current;
    }

    /**
     * The current activity finished and started none: it is paused, the one below comes back and
     * gets its result (when it started it for one) before it resumes, then the finished one is
     * stopped and destroyed.
     */
    private void back() {
        // The finished screen is paused first, while it is still the one on top.
        ActivityController<? extends Activity> finished = screens.pop().pause();
        Activity done = finished.get();
        if (!screens.isEmpty()) {
            // restart brings the screen below back to started, not yet resumed, so its result
            // comes before its resume.
            current = screens.peek().restart().get();
            // Only an intent the app started for a result has a request code of 0 or more; -1
            // skips the result.
            if (requestCode(done.getIntent()) >= 0) {
                // The result code and intent are the ones the finished activity set before it
                // finished.
                shadowOf(current).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            // The screen below resumes only after it has its result, the order that
            // onActivityResult and onResume follow on a phone.
            screens.peek().resume();
            print();
        }
        // The finished screen is stopped and destroyed last; when the stack is empty, current
        // still refers to it.
        finished.stop().destroy();
    }

    /** The request code the app started this intent with; -1 when not for a result or not by the app. */
    private static int requestCode(Intent intent) {
        try {
            // The shadow of the activity thread's instrumentation records each intent the app
            // started, with its target and request code.
            Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
            Method find = instrumentation.getClass().getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            find.setAccessible(true);
            // The lookup throws when the intent was never recorded, which arrives here wrapped as
            // InvocationTargetException.
            Object target = find.invoke(instrumentation, intent);
            Field code = target.getClass().getDeclaredField("requestCode");
            code.setAccessible(true);
            return code.getInt(target);
        } catch (InvocationTargetException e) {
            // An intent the app didn't start, or one started without a result, gives -1.
            return -1;
        } catch (ReflectiveOperationException e) {
            // Any other reflective failure means Robolectric's internals don't match the names
            // used here, so the run stops.
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity the app starts next, and starts it. */
    public Activity follow() {
        final Application app = RuntimeEnvironment.getApplication();
        // Waits up to the default 20000 ms of looper time for a queued start.
        waitUntil("an activity to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the start off the queue, which start then clears anyway.
        return start(shadowOf(app).getNextStartedActivity());
    }

    /** Launch, the web sign-in, then the home screen showing the signed-in name. */
    public void signedInHome() {
        // The launcher screen starts first, and follow waits for the screen with the sign-in web
        // view.
        launch();
        follow();
        signInOnTheWeb();
        // After the web page says close, the app is expected to start two more screens before
        // home.
        follow();
        follow();
        // The home screen counts as reached only when its sign-in line shows the user's name.
        waitUntil("the home screen", () -> texts().contains("ログイン:はなこ"));
    }

    /** Opens the side menu of the home screen and taps the item with this id. */
    public void menu(int id) {
        click(R.id.home_menu_button);
        // One second of looper time lets the side menu open before its item is tapped.
        idle(1000);
        click(id);
    }

    /** The web page's part in signing in: it leaves the sign-in cookies, then says close. */
    public void signInOnTheWeb() {
        // The sign-in page is taken from the current screen's view tree; the URL comes from what
        // the app loaded.
        WebView webView = find(current.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The client first sees the page start, then the cookies are set, then it sees the page
        // finish, so the cookies are there when it reads them.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        for (String cookie : server.signInCookies(parentId)) {
            // The cookies go on the app's base URL, where the app's client reads them.
            CookieManager.getInstance().setCookie(URLs.BASE_URL, cookie);
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        out.println("   (web page) signed in as " + parentId + ", gumplay:///close");
        // The close link sent last hands control back to the app.
        webCommand("gumplay:///close");
    }

    /** A link the page in the current web view follows. */
    public void webCommand(String url) {
        WebView webView = webView();
        // The client's return value isn't used; only its effect on the app, after 300 ms of looper
        // time, is.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle(300);
    }

    /** The screen's web view, else (a screen without one, under popups) the latest showing dialog's. */
    public WebView webView() {
        // The screen's own web view comes first; dialogs are searched only when it has none.
        WebView webView = find(current.getWindow().getDecorView(), WebView.class);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The latest shown dialog is searched first, and the loop stops at the first web view
        // found.
        for (int i = dialogs.size() - 1; webView == null && i >= 0; i--) {
            // Only dialogs still showing and owned by the current activity count, so a closed
            // popup or another screen's dialog isn't used.
            if (dialogs.get(i).isShowing() && dialogs.get(i).getOwnerActivity() == current) webView = find(dialogs.get(i).getWindow().getDecorView(), WebView.class);
        }
        return webView;
    }

    /** The message of the alert on top, or null when none shows. */
    public String alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read only while the latest alert shows; a dismissed alert gives null.
        return alert != null && alert.isShowing() ? String.valueOf(shadowOf(alert).getMessage()) : null;
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert on top. */
    public void answer(int which) {
        // An alert must have been shown, or getLatestAlertDialog gives null and this call fails.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle(300);
    }

    /** Taps the view with this id: in the dialog on top if it has one, else in the activity. */
    public void click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When the dialog on top has no view with this id, the activity's is tapped; when neither
        // has it, the call fails.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        (view != null ? view : current.findViewById(id)).performClick();
        // 500 ms, ten steps, lets the tap's effects and any request it sends finish.
        idle(500);
    }

    /** Runs the main looper for this much time, giving the back end time to answer. */
    public void idle(long millis) {
        // Each step is 50 ms, rounded up: idle(300) runs 6 steps, idle(30) runs 1, and idle(0)
        // runs none.
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    /**
     * The default limit is 20000 ms of looper time, or at most 400 steps.
     */
    public void waitUntil(String what, Check check) {
        waitUntil(what, 20000, check);
    }

    /** Runs the main looper until the check holds, for at most this much looper time. */
    public void waitUntil(String what, long millis, Check check) {
        for (long t = 0; t < millis; t += 50) {
            // The check runs before each step, so one that already holds returns without moving
            // the looper.
            if (check.ok()) return;
            step();
        }
        // The message names what was awaited, so a failed run shows which wait ran out.
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * 50 ms of looper time, once the app's API request in flight (if any) has its answer: the
     * network answers quickly next to the attachment's radio, whatever the machine's load.
     */
    private void step() {
        // While the app's server request is in flight, this waits in 5 ms real sleeps, at most
        // 1000 of them, about 5 s; after that it goes on either way.
        for (int i = 0; i < 1000 && apiBusy(); i++) sleep();
        // Only now does looper time move, so each 50 ms slice begins with the server's answer in
        // hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // A short real sleep gives background threads a turn between slices.
        sleep();
        // A top screen that finished without starting another is popped by back; one that did
        // start another is left for follow and start.
        if (!screens.isEmpty() && screens.peek().get().isFinishing()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) back();
    }

    /**
     * Reads the database manager's private flag for a request in flight, by reflection.
     */
    private static boolean apiBusy() {
        GumApplication app = (GumApplication) RuntimeEnvironment.getApplication();
        try {
            Field busy = GPAttachmentDBManager.class.getDeclaredField("isConnectingServer");
            busy.setAccessible(true);
            return busy.getBoolean(app.getAttachmentDBManager());
        } catch (ReflectiveOperationException e) {
            // A missing field stops the run instead of letting it go on without this check.
            throw new AssertionError(e);
        }
    }

    /** Like waitUntil, but looks after each task of the main looper, for what lasts only a moment. */
    public void runUntil(String what, Check check) {
        // Up to 20000 checks, each after a single task, so a state that lasts only a moment
        // between tasks is still seen.
        for (int i = 0; i < 20000; i++) {
            if (check.ok()) return;
            // When nothing is due the looper clock isn't moved; a 5 ms real sleep only lets
            // background threads post work.
            if (shadowOf(Looper.getMainLooper()).isIdle()) sleep();
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * A condition polled by waitUntil and runUntil between looper steps.
     */
    public interface Check {
        boolean ok();
    }

    /** The texts the screen shows, dialogs on top included. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Texts come in view tree order, screen first, then the latest dialog.
        collect(current.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog, and only while it shows; older dialogs under it are left out.
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * One line with the activity's simple name and each fragment's in brackets, then the web view
     * URL and alert when present, then the texts.
     */
    public void print() {
        StringBuilder line = new StringBuilder("== " + current.getClass().getSimpleName());
        for (Fragment f : current.getFragmentManager().getFragments()) {
            line.append(" [").append(f.getClass().getSimpleName()).append("]");
        }
        out.println(line);
        WebView webView = webView();
        if (webView != null) out.println("   web view: " + shadowOf(webView).getLastLoadedUrl());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != null && alert.isShowing()) {
            out.println("   alert: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
        }
        out.println("   texts: " + texts());
    }

    private static void collect(View view, List<String> texts) {
        // A view that isn't shown is skipped with all of its children.
        if (!view.isShown()) return;
        // Empty texts are left out, so blank labels don't fill the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Depth-first from the view itself: the first match in child order is returned, and null when
     * the tree has none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void sleep() {
        try {
            // 5 ms of real time, during which the looper clock doesn't move.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that it isn't lost for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
