package com.lanvavik;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Does, in the tests and the example, what the device and the game around the plug-ins do. */
public final class GameHost {
    public static final String CATALOG = "{\"a\": {\"title\": \"Alpha\", \"description\": \"First\", \"price\": \"$1\"},"
            + " \"b\": {\"title\": \"Beta\", \"description\": \"Second\", \"price\": \"$2\"}}";

    private GameHost() {
    }

    /** Puts the stores' catalog on the device. */
    public static void writeCatalog() throws IOException {
        write(new File(Environment.getExternalStorageDirectory(), "store.json"), CATALOG);
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Binds a Play Store to the billing service's intent, as the device does. */
    public static void bindPlayStore(IBinder store) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "PlayStore"), store);
    }

    /** Lets the answers arrive; gives the first message that reached the game since the last call. */
    public static String nextUnityMessage() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
            if (!messages.isEmpty()) {
                String message = messages.get(0).msg;
                ShadowLog.clear();
                return message;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No message reached the game");
    }
}
