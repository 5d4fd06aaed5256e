/*
 * Base for Robolectric tests of the game. Shadows replace the engine's native entry points, so
 * each answer the Java side sends to the engine is appended to the static received list instead.
 * Each test starts with an empty list and can start the activity with startGame, filter answers by
 * handler with receivedBy, and wait with waitFor for main-looper posts and background threads to
 * finish.
 */
package gsn.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gsn.zingplay.utils.HandleHelper;
import gsn.zingplay.utils.social.ZaloUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shared set-up: the engine's native side is shadowed and records what the game would receive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameTest.EngineHandlers.class, GameTest.EngineZaloCallbacks.class})
public abstract class GameTest {

    /** Each answer the engine received, as {handler, json}. */
    public static final List<String[]> received = new CopyOnWriteArrayList<String[]>();

    @Implements(HandleHelper.class)
    public static class EngineHandlers {
        @Implementation
        protected static void nativeStopHandler(String handler, String json) {
            // The copy-on-write list lets receivedBy iterate while other threads add answers.
            received.add(new String[] {handler, json});
        }
    }

    @Implements(ZaloUtils.class)
    public static class EngineZaloCallbacks {
        @Implementation
        protected static void onZaloGetProfile(String info) {
            // Zalo callbacks are recorded under their method name as the handler, so receivedBy
            // filters them the same way.
            received.add(new String[] {"onZaloGetProfile", info});
        }

        @Implementation
        protected static void onZaloUploadImg(String info) {
            received.add(new String[] {"onZaloUploadImg", info});
        }
    }

    @Before
    public void clearReceived() {
        received.clear();
    }

    protected static ZingPlayActivity startGame() {
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(ZingPlayActivity.class).setup().get();
    }

    /** The answers the engine received under handler, in order. */
    protected static List<String> receivedBy(String handler) {
        List<String> answers = new ArrayList<String>();
        for (String[] r : received) {
            if (r[0].equals(handler)) {
                answers.add(r[1]);
            }
        }
        return answers;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 10 ms sleep each, about five seconds. Each round first runs
        // pending main-looper tasks, so posted answers arrive before the check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in 5 s");
    }
}
