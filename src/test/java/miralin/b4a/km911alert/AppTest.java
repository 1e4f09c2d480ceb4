/*
 * Each test class that extends it shares one DispatchServer, started before its first test and
 * stopped after its last. Every test then begins with Host.newProcess, which clears the app's
 * statics.
 */
package miralin.b4a.km911alert;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.DispatchServer;

/** What the app's tests start from: the server stand-in for the class and a new process for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static DispatchServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = DispatchServer.startAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }
}
