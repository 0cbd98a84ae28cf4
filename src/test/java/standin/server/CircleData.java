package standin.server;

/** Test data put straight into a stand-in server's store: accounts and posts. */
public final class CircleData {

    private CircleData() {
    }

    /** A new account; returns {upk, token}. */
    public static String[] addUser(StandInServer server, String phone, String name) {
        synchronized (server.store) {
            Store.User user = server.store.addUser(phone, name, "1", "pwd");
            return new String[] {user.upk, user.token};
        }
    }

    /** A free post of the given type by upk, one millisecond after the last one; returns its rid. */
    public static String addPost(StandInServer server, String upk, String type, String content) {
        synchronized (server.store) {
            Store.Post post = new Store.Post();
            post.rid = String.valueOf(server.store.nextRid++);
            post.upk = upk;
            post.issue = CircleEndpoints.nextIssue(server.store);
            post.type = type;
            post.subTag = "";
            post.content = content;
            post.extContent = "";
            post.dataJson = "";
            post.time = 1700000000000L + server.store.nextRid;
            server.store.posts.add(post);
            return post.rid;
        }
    }

    public static int postCount(StandInServer server) {
        synchronized (server.store) {
            return server.store.posts.size();
        }
    }

    /** The last post: {rid, type, content, number of pictures}. */
    public static String[] lastPost(StandInServer server) {
        synchronized (server.store) {
            Store.Post post = server.store.posts.get(server.store.posts.size() - 1);
            return new String[] {post.rid, post.type, post.content, String.valueOf(post.files.size())};
        }
    }

    public static boolean isFavourite(StandInServer server, String rid, String upk) {
        synchronized (server.store) {
            return CircleEndpoints.post(server.store, rid).favourites.contains(upk);
        }
    }

    public static int likes(StandInServer server, String rid) {
        synchronized (server.store) {
            return CircleEndpoints.post(server.store, rid).zans.size();
        }
    }
}
