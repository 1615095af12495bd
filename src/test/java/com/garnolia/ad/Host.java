/*
 * Static helpers shared by the ad tests. reset has to run first in each test, which userPhone
 * does, because AdManager, SharedPrefsHelper, ProcessLifecycleOwner and MobileAds keep singletons
 * and flags in static fields that outlive one Robolectric application. serveStubs and
 * runStartedServices work as a pair. The first points the services' URLs at a local server, the
 * second handles the intents the app queued against that server, and the caller then stops the
 * server.
 */
package com.garnolia.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.garnolia.ad.service.AppRecommendIntentService;
import com.garnolia.ad.service.MixAdIntentService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The host's part for tests and the example: a user's phone, the stub config server, and running
 * the services that the app started. Also clears the process-wide state that outlives one
 * Robolectric application.
 */
public final class Host {
    private Host() {
    }

    /** Clears the singletons and switches left by an earlier application in this JVM. */
    public static void reset() throws Exception {
        // Private statics are cleared by reflection, while the public flags are set directly.
        setStatic(AdManager.class, "instance", null);
        setStatic(AdManager.class, "fromPlayStore", false);
        AdManager.application = null;
        AdManager.debugMode = false;
        AdManager.testMode = false;
        AdManager.useTestConfig = false;
        AdManager.adsEnabled = true;
        // setStatic boxes -1 as an Integer, and Field.set unboxes it into an int field.
        setStatic(FacebookAdManager.class, "facebookCheckState", -1);
        setStatic(com.garnolia.ad.util.SharedPrefsHelper.class, "instance", null);
        setStatic(androidx.lifecycle.ProcessLifecycleOwner.class, "instance", null);
        setStatic(com.google.android.gms.ads.MobileAds.class, "rewardedVideoAd", null);
    }

    /**
     * Clears the state an earlier application left, and sets the device up as a user's phone: the
     * app came from the Play Store, Facebook is there.
     */
    public static Application userPhone() throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        // com.android.vending is the Play Store's package, which AdManager.shouldUseAds needs as
        // the installer.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // Installing a package named com.facebook.katana makes the Facebook app appear installed.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        return app;
    }

    /** Serves stubs/server on 127.0.0.1 at the given port (0: any free one) and points the services at it. */
    public static HttpServer serveStubs(int port) throws Exception {
        Path dir = Paths.get("stubs", "server").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // Maps the request path to a file under stubs/server. normalize and the startsWith
            // check keep paths with .. from reaching files outside that folder.
            Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(dir) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                // The body length is sent with the headers; -1 in the 404 case means the response
                // has no body.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            // Runs on both branches, since the response only ends when the exchange is closed.
            exchange.close();
        });
        server.start();
        // The port is read back from the server, since port 0 lets the system choose it.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        MixAdIntentService.configUrl = base + "ad_config.json";
        AppRecommendIntentService.recommendUrl = base + "app_recommend.json";
        return server;
    }

    /** Runs each service the app started, as the system would on the service's worker thread. */
    public static void runStartedServices(Application app) throws Exception {
        // onHandleIntent is protected, so it is called by reflection, and it runs on the calling
        // test thread.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Intent intent;
        // Loops until no queued service intent is left, so a service started while another is
        // being handled is also run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> type =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            // Building the service through Robolectric creates it and gives it a context before
            // the intent is handled.
            IntentService service = Robolectric.buildService(type, intent).create().get();
            handle.invoke(service, intent);
        }
    }

    /** Stores an ad config as MixAdIntentService keeps a fetched one. */
    static void storeConfig(Context context, String json) {
        // commit writes synchronously, so the next manager or pick reads the new config.
        context.getSharedPreferences("mix_ad_config", Context.MODE_PRIVATE).edit().putString("ad_config", json).commit();
    }

    static Object field(Object owner, String name) throws Exception {
        // Only fields declared on the owner's own class are found; an inherited field throws
        // NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
