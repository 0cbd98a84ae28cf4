package standin.server;

import org.json.JSONObject;

/** Draws and activities put straight into a stand-in server's store, as its data files give them. */
public final class DrawData {

    private DrawData() {
    }

    /** Adds the draw {countryIssue, issue, num, pubtime[, time, state]}. */
    public static void addDraw(StandInServer server, JSONObject draw) throws Exception {
        synchronized (server.store) {
            server.store.putDraw(draw);
        }
    }

    /** Draws the coming issue (the one posts predict) now, with the number. */
    public static void drawNext(StandInServer server, String num) throws Exception {
        drawNext(server, num, System.currentTimeMillis());
    }

    /** The same, published at the time (ms). */
    public static void drawNext(StandInServer server, String num, long pubtime) throws Exception {
        synchronized (server.store) {
            Store.Draw last = server.store.draws.get(server.store.draws.size() - 1);
            server.store.putDraw(new JSONObject().put("countryIssue", String.valueOf(Long.parseLong(last.countryIssue) + 1))
                    .put("issue", CircleEndpoints.nextIssue(server.store)).put("num", num).put("pubtime", pubtime));
        }
    }

    /** Adds the activity {title, state, time, links [[href, text]…]} after those the server holds. */
    public static void addActivity(StandInServer server, JSONObject activity) throws Exception {
        synchronized (server.store) {
            server.store.putActivity(activity);
        }
    }
}
