package co.belvirex.app.store;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;

import server.Server;

/** Tests that run the app against the server stand-in: it runs for each test; the start's printout is dropped. */
public abstract class WithServerStandIn {

    protected Server server;
    protected final PrintStream out = new PrintStream(new ByteArrayOutputStream());

    @Before
    public void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
