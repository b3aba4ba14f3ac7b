/*
 * Drives the app through two launches, with Robolectric as the device, and records every screen it
 * opens. start brings up a DeviceHost and runs launch twice; in a finally it destroys the activity
 * task and then stops the host. launch repeats a cycle: open builds the named activity through its
 * lifecycle, prints its texts and draws it to a PNG; the company form is filled when it appears;
 * nextScreen runs the device in real time until the app starts another of its own activities or
 * stays quiet. The task list is the back stack shared by open and clearTask, while screens, toasts
 * and dialogs count what was already printed so each item is reported once.
 */
package br.com.raldazo.taxifonedriver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.activity.CompanyConfigurationActivity;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as the device: the server stand-in, the launcher intent for
 * SplashActivity, what the user grants and types, the pushes, and each screen the app opens,
 * printed (title and visible texts) and drawn to target/start-NN-Screen.png. A first launch has
 * no company; a second one finds the company and the driver the first one stored.
 * Run: mvn -B -q test-compile exec:java -Dexec.mainClass=br.com.raldazo.taxifonedriver.StartApp -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Longer than the app's 20 s reply timeout, so a screen waiting for a reply shows what follows it. */
    private static final long QUIET_MILLIS = 25000;

    /**
     * Entry point for exec:java. Runs the test class through JUnitCore, so the Robolectric runner
     * builds its sandbox just as under mvn test.
     */
    public static void main(String[] args) {
        // Set before runClasses, because the Robolectric runner is created inside that call and
        // reads its properties there.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        // JUnitCore.runClasses attaches no text listener, so failures are printed here or they
        // would go unseen.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code gives the outcome to the caller: 0 when every test passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The back stack of controllers, oldest first; the last one is the screen on top.
     */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    private DeviceHost host;
    /**
     * Counts both drawn screens and screens that failed to open, so numbering and PNG names stay
     * in sequence.
     */
    private int screens;
    /**
     * The number of toasts already reported, compared with ShadowToast's running count.
     */
    private int toasts;
    /**
     * The index in ShadowDialog's shown list of the next dialog not yet printed.
     */
    private int dialogs;

    @Test
    public void start() throws Exception {
        // Started before any activity, so the preferences already point at the server and the
        // permissions are granted when SplashActivity first reads them.
        host = DeviceHost.start();
        System.out.println("servidor substituto em " + host.server.baseUrl());
        System.out.println("o usuário concedeu localização, câmera, armazenamento, notificações e sobreposição a outros apps");
        try {
            System.out.println("== 1ª abertura do app (sem empresa configurada)");
            launch();
            System.out.println("== 2ª abertura do app (empresa e motorista já configurados)");
            // Runs in the same process with the same preferences, which is why it finds the
            // company and driver stored by the first launch.
            launch();
        } finally {
            // The activities are destroyed before host.stop drains the executor and destroys the
            // services and the server.
            clearTask();
            host.stop();
        }
    }

    /** Opens the launcher activity as the launcher does, then each screen the app opens, up to Home. */
    private void launch() throws Exception {
        // makeMainActivity gives the ACTION_MAIN and CATEGORY_LAUNCHER intent a launcher sends.
        // CLEAR_TASK makes open destroy the previous launch's activities first.
        Intent intent = Intent.makeMainActivity(new ComponentName(app, SplashActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        while (intent != null) {
            Activity activity = open(intent);
            // null means the screen threw while opening; either case ends this launch.
            if (activity == null || activity instanceof HomeActivity) {
                return;
            }
            if (activity instanceof CompanyConfigurationActivity) {
                typeCompany(activity);
            }
            // A null result, meaning the screen went quiet, ends the loop.
            intent = nextScreen();
        }
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        // Only intents naming the app's own package reach here, since nextScreen returns no
        // others.
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // With CLEAR_TASK every open activity is destroyed. Otherwise the current top is paused
        // and stopped but kept in task, as the screen underneath.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            clearTask();
        } else if (!task.isEmpty()) {
            task.get(task.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        try {
            // setup runs create, start, postCreate, resume and makes the window visible. Window
            // focus is given separately, for code that waits for it.
            controller.setup();
            controller.windowFocusChanged(true);
        } catch (RuntimeException e) {
            System.out.println("[" + (++screens) + "] " + activityClass.getSimpleName() + " — o app a abre, mas ela não abre aqui: " + e);
            return null;
        }
        task.add(controller);
        // Pumped before printing, so work posted during onCreate and onResume has already changed
        // the views.
        host.pump();
        printScreen(controller.get());
        return controller.get();
    }

    /** The user types the company id and the car number known to the stand-in and confirms. */
    private void typeCompany(Activity activity) {
        ((EditText) activity.findViewById(R.id.companyIdEditText)).setText(DeviceHost.COMPANY_ID);
        ((EditText) activity.findViewById(R.id.remoteIdEditText)).setText(DeviceHost.REMOTE_ID);
        System.out.println("    o usuário digita empresa " + DeviceHost.COMPANY_ID + ", carro " + DeviceHost.REMOTE_ID + " e toca em Continuar");
        activity.findViewById(R.id.okButton).performClick();
    }

    /**
     * Runs the device (main looper on real time, services, pushes) until the app starts another of
     * its screens, printing toasts and dialogs; null when nothing happens for QUIET_MILLIS.
     */
    private Intent nextScreen() throws InterruptedException {
        // lastEvent marks the last thing that happened; clock marks how far the main looper's time
        // has been advanced.
        long lastEvent = System.currentTimeMillis();
        long clock = lastEvent;
        while (true) {
            host.pump();
            long now = System.currentTimeMillis();
            // Advances the looper's clock by the wall time passed since the last round, so delayed
            // posts such as reply timeouts fire as on a device. A round with a 100 ms sleep plus
            // pumping moves it ahead by a little over 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            if (printEvents()) {
                lastEvent = now;
            }
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // Activities of other apps, such as a dialer or system settings, are only printed,
                // but they still count as activity and reset the quiet time.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    return next;
                }
                System.out.println("    abre fora do app: " + next);
                lastEvent = now;
            }
            // With QUIET_MILLIS at 25000, a reply that times out after 20 s still shows its effect
            // before this gives up.
            if (now - lastEvent > QUIET_MILLIS) {
                System.out.println("    (nada mais acontece nesta tela)");
                return null;
            }
            Thread.sleep(100);
        }
    }

    private void clearTask() {
        for (ActivityController<? extends Activity> controller : task) {
            // Destroyed in the order they were opened.
            controller.pause().stop().destroy();
        }
        task.clear();
    }

    private void printScreen(Activity activity) {
        // Incremented before use, so the printed index and the PNG number match.
        screens++;
        String name = activity.getClass().getSimpleName();
        System.out.println("[" + screens + "] " + name + " — \"" + activity.getTitle() + "\"");
        for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<>())) {
            System.out.println("    " + text);
        }
        printEvents();
        View root = activity.getWindow().getDecorView();
        // The number is padded to two digits, so screen 3 named SplashActivity is written to
        // target/start-03-SplashActivity.png.
        File png = new File("target", String.format("start-%02d-%s.png", screens, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Uses the decor view's laid-out size. createBitmap throws for a zero width or height,
            // and the catch then prints that there is no image.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("    imagem: " + png);
        } catch (Exception e) {
            System.out.println("    (sem imagem: " + e + ")");
        }
    }

    /** Prints the toasts and dialogs shown since the last call; true if there was any. */
    private boolean printEvents() {
        boolean any = false;
        // Only the newest toast's text is printed, and the count jumps to the total: going from 1
        // to 3 shown toasts prints just the third.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("    aviso: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Continues from where the previous call stopped, so each dialog is printed once, in the
        // order shown.
        for (; dialogs < shown.size(); dialogs++) {
            System.out.println("    diálogo: " + String.join(" | ", texts(shown.get(dialogs).getWindow().getDecorView(), new ArrayList<>())));
            any = true;
        }
        return any;
    }

    /**
     * Walks the tree depth first, parent before children, appending to the given list and
     * returning it. A view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            // The order of checks matters: CompoundButton extends Button, so it must be tested
            // first. Empty fields and buttons still print as [] and <>, while empty plain texts
            // are dropped.
            if (view instanceof EditText) {
                texts.add("[" + text + "]");
            } else if (view instanceof CompoundButton) {
                texts.add((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text);
            } else if (view instanceof Button) {
                texts.add("<" + text + ">");
            } else if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }
}
