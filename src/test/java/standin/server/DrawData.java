package standin.server;

import org.json.JSONObject;

/** Draws put straight into a stand-in server's store, as its draws file gives them. */
public final class DrawData {

    private DrawData() {
    }

    /** Adds the draw {countryIssue, issue, num, pubtime[, time, state]}. */
    public static void addDraw(StandInServer server, JSONObject draw) throws Exception {
        synchronized (server.store) {
            server.store.putDraw(draw);
        }
    }
}
