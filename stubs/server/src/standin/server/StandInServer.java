/*
 * Stand-in for the app's server, which cannot be had. A small working replacement that answers the
 * endpoints ApiEndpoints builds (<base>/dgjqxc/<path>) in the JSON shapes the app's callers read,
 * computed from what it holds in its Store. It binds to 127.0.0.1 only. SMS codes it "sends" are
 * printed on its console.
 */
package standin.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

	private final HttpServer http;
	private final ExecutorService executor;
	private final String baseUrl;
	final Store store;
	final Dispatcher dispatcher;

	private StandInServer(HttpServer http, ExecutorService executor, Store store) {
		this.http = http;
		this.executor = executor;
		this.store = store;
		this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		this.dispatcher = new Dispatcher(store);
		// Each service adds its own endpoints here.
		SystemEndpoints.register(dispatcher, store, baseUrl);
		NumberEndpoints.register(dispatcher, store);
		UserEndpoints.register(dispatcher, store);
		PeopleEndpoints.register(dispatcher, store);
		PeopleEndpoints.registerPages(http, store);
		NumbersEndpoints.register(dispatcher, store);
		CtEndpoints.register(dispatcher, store, baseUrl);
		WebEndpoints.register(dispatcher, store, http, baseUrl);
		AccountsEndpoints.register(dispatcher, store, baseUrl, http);
		CircleEndpoints.register(dispatcher, store, http, baseUrl);
		VipEndpoints.register(dispatcher, store, baseUrl);
		DashiEndpoints.register(dispatcher, store);
	}

	/**
	 * Starts a server on 127.0.0.1:port (0 = any free port), holding the draws of the first file and
	 * what an operator sets up (activities, live channels, pinned posts, members' categories) of the
	 * second, where given.
	 */
	public static StandInServer start(int port, File drawsOrNull, File setupOrNull) throws IOException {
		Store store = new Store();
		if (drawsOrNull != null) {
			store.loadDraws(drawsOrNull);
		}
		if (setupOrNull != null) {
			store.loadSetup(setupOrNull);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService executor = Executors.newCachedThreadPool();
		StandInServer server = new StandInServer(http, executor, store);
		http.createContext("/", server.dispatcher);
		http.setExecutor(executor);
		http.start();
		return server;
	}

	/** "http://127.0.0.1:<port>", the base URL every service of a_uri_setting points at. */
	public String baseUrl() {
		return baseUrl;
	}

	/** The SMS code last "sent" to the phone (what the console shows), for tests. */
	public String lastSms(String phone) {
		synchronized (store) {
			return store.smsCodes.get(phone);
		}
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Arguments: [--port N] [draws.json [operator.json]]. Prints the base URL and runs until killed. */
	public static void main(String[] args) throws Exception {
		int port = 0;
		File draws = null;
		File setup = null;
		for (int i = 0; i < args.length; i++) {
			if ("--port".equals(args[i]) && i + 1 < args.length) {
				port = Integer.parseInt(args[++i]);
			} else if (draws == null) {
				draws = new File(args[i]);
			} else {
				setup = new File(args[i]);
			}
		}
		StandInServer server = start(port, draws, setup);
		System.out.println("Stand-in server: " + server.baseUrl() + " (" + server.store.draws.size() + " draws)");
		Thread.currentThread().join();
	}
}
