package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the program's work on other threads (AsyncTasks, the image loader, services) and its
 * delayed posts: lets main-looper time pass, a display frame a step, while those threads run, until
 * a state is reached (3 minutes at most: a slow machine takes long for a render). A step waits for
 * the image loader to deliver what it was asked for, as a phone's loads take far less than a frame
 * of the program's timing (a slide shows the photo loaded for it), whatever the machine's pace.
 */
public final class Await {

    private Await() {
    }

    public static void until(BooleanSupplier done) {
        until("the awaited state", done);
    }

    /** what names the state in the failure. */
    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 180000;
        while (!done.getAsBoolean()) {
            do {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no " + what + " after 180 s");
                }
                shadowOf(Looper.getMainLooper()).idle();
                LockSupport.parkNanos(5000000);
            } while (loading());
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    /** Whether the image loader's threads still load (those posting to the main thread included). */
    private static boolean loading() {
        Object engine = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
        for (String name : new String[]{"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
            if (busy(engine == null ? null : ReflectionHelpers.getField(engine, name))) {
                return true;
            }
        }
        return false;
    }

    /** Whether a thread pool runs or holds work. */
    public static boolean busy(Object executor) {
        return executor instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) executor).getActiveCount() > 0
                || !((ThreadPoolExecutor) executor).getQueue().isEmpty());
    }

    /** Waits until an activity of the given type is started and returns its intent (other started intents are passed over). */
    public static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        until(type.getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
