package com.miveno.maps.forminecraftpe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.model.ContentObj;
import com.miveno.maps.forminecraftpe.data.util.Database;
import com.squareup.picasso.Picasso;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the content server stand-in, which the code's host names
 * reach through the hosts file and trust store set in the pom. TLS is the JVM's own on both
 * sides: with Robolectric's Conscrypt installed, the server in this JVM can't start a session.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    protected static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = ContentServer.start(Paths.get("stubs/server"), 443);
    }

    /**
     * The hosts the splash screen picks when all answer; the choice outlives a test.
     */
    @Before
    public void primaryHosts() {
        GlobalParams.getInstance().initApi("https://www.content-host.example", "https://bravo.content-host.example");
    }

    protected static ApplicationClass app() {
        return (ApplicationClass) RuntimeEnvironment.getApplication();
    }

    /**
     * Picasso's singleton outlives a test, and the next app start may not set it again.
     */
    @After
    public void releasePicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        singleton.set(null, null);
        if (picasso != null) picasso.shutdown();
    }

    /**
     * A new start of the app process on the same files.
     */
    protected void restartApp() throws Exception {
        app().closeDB();
        releasePicasso();
        app().onCreate();
    }

    /**
     * Installs the game with that version name, or removes it for null.
     */
    protected static void installGame(String versionName) {
        if (versionName == null) {
            shadowOf(app().getPackageManager()).removePackage("com.mojang.minecraftpe");
            return;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = "com.mojang.minecraftpe";
        info.versionName = versionName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * A catalogue item as the app caches it, from the content server.
     */
    protected static ContentObj item(int id) throws IOException {
        int pack = id / 100 - 1;
        for (ContentObj item : Database.convertContent(GlobalParams.getInstance().getApiService()
                .getData("maps", 0, 20, 0, "d", pack, 3, "0.0").execute().body(), "maps")) {
            if (item.getRemoteId() == id) return item;
        }
        throw new IllegalArgumentException("no item " + id);
    }

    protected static PreviewActivity preview(int id) throws IOException {
        Intent intent = new Intent(app(), PreviewActivity.class).putExtra("content", item(id)).putExtra("type", 0);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The message of an AlertDialog, the app's or the framework's.
     */
    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Lets the main looper and the app's threads run until the condition holds, the looper's
     * clock going about as fast as the real one.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
