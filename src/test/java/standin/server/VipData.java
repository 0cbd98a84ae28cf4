package standin.server;

import org.json.JSONObject;

/** Test helper: puts accounts and eggs into a running stand-in server, as its own endpoints would. */
public final class VipData {

    private VipData() {
    }

    /** A new account holding the given eggs; returns it as UserInfo2 reads it (with its token). */
    public static JSONObject user(StandInServer server, String phone, String name, int eggs) throws Exception {
        synchronized (server.store) {
            Store.User user = server.store.addUser(phone, name, "1", "pwd");
            server.store.vip.eggs.put(user.upk, eggs);
            return VipEndpoints.userInfo(server.store, user);
        }
    }

    /** Adds (or takes) eggs, logged as the server logs its own changes. */
    public static void eggs(StandInServer server, String upk, int count, String desc) {
        synchronized (server.store) {
            server.store.vip.changeEggs(upk, count, desc, "1", "");
        }
    }

    /** Gives the user earnings (yuan). */
    public static void earnings(StandInServer server, String upk, double yuan) {
        synchronized (server.store) {
            server.store.vip.shouyi.put(upk, yuan);
        }
    }

    /** Records a withdrawal of the user's earnings (yuan). */
    public static void withdrawal(StandInServer server, String upk, double yuan) {
        synchronized (server.store) {
            VipEndpoints.Withdrawal w = new VipEndpoints.Withdrawal();
            w.upk = upk;
            w.amount = yuan;
            w.time = System.currentTimeMillis();
            server.store.vip.withdrawals.add(w);
        }
    }

    /** The ID card {name, number} the server holds for the user, or null. */
    public static String[] idcard(StandInServer server, String upk) {
        synchronized (server.store) {
            return server.store.vip.idcards.get(upk);
        }
    }

    /** How many ID card photos the server holds for the user. */
    public static int idcardImages(StandInServer server, String upk) {
        synchronized (server.store) {
            java.util.List<Dispatcher.Upload> images = server.store.vip.idcardImages.get(upk);
            return images == null ? 0 : images.size();
        }
    }

    /** Makes the post paid: it costs this many eggs until it is drawn. */
    public static void price(StandInServer server, String rid, int eggs) {
        synchronized (server.store) {
            CircleEndpoints.post(server.store, rid).price = eggs;
        }
    }

    /** The post as the circle answers it to this viewer: {userinfo, postinfo}. */
    public static JSONObject post(StandInServer server, String rid, String viewerUpk) throws Exception {
        synchronized (server.store) {
            return CircleEndpoints.item(server.store, CircleEndpoints.post(server.store, rid), server.store.users.get(viewerUpk));
        }
    }

    /** How many of the user's orders are paid, and how many are open. */
    public static int[] orders(StandInServer server, String upk) {
        int[] counts = new int[2];
        synchronized (server.store) {
            for (VipEndpoints.Order o : server.store.vip.orders) {
                if (o.upk.equals(upk)) {
                    counts[o.paid ? 0 : 1]++;
                }
            }
        }
        return counts;
    }
}
