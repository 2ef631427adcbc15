package com.pridaren.userVersion;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, against the server stand-in serving one of stubs/sites.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected UpdateServer server;
    protected MainActivity activity;

    protected void start(String site) throws Exception {
        server = new UpdateServer(new File("stubs/sites/" + site));
        activity = AppStart.launch(server);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Sends a bridge message as the page's prompt() would and runs the app a little. */
    protected String call(String json) {
        String reply = AppStart.prompt(activity.xAppWebView, json);
        AppStart.runFor(150);
        return reply;
    }

    protected String lastScript() {
        return shadowOf(activity.xAppWebView).getLastEvaluatedJavascript();
    }
}
