package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets time pass, on the clock and on the main thread, while the program's background work (its
 * AsyncTasks, the image loader's threads, delayed posts) goes on, until it reaches a state.
 */
public final class Until {

    private Until() {
    }

    /** Waits (at most about 30 s) until the condition holds. */
    public static void done(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits until some activity starts one of the given type, and returns that intent. */
    public static Intent started(final Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        done(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
