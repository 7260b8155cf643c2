/*
 * Checks app start-up and the cache reset against the app's real database. The first test installs
 * the game as version name "1.16.201", stores a cache version and restarts the app. It then
 * expects an open and empty cache, the game version read as 1016, and a Picasso instance.
 */
package com.miveno.maps.forminecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;
import com.miveno.maps.forminecraftpe.data.util.Database;
import com.squareup.picasso.Picasso;

import org.junit.Test;

import java.util.Collections;

public class AppStartTest extends AppTestBase {

    @Test
    public void startOpensTheCacheAndReadsTheVersions() throws Exception {
        installGame("1.16.201");
        LocalPreferences.setCacheVersion(app(), 1012);
        restartApp();

        assertTrue(app().getDB().isOpen());
        assertEquals(0, app().getDB().query("content", null, null, null, null, null, null).getCount());
        assertEquals(1016, GlobalParams.getInstance().getMcpeVersion());
        assertEquals(1012, GlobalParams.getInstance().getCacheVersion());
        assertNotNull(Picasso.get());
    }

    @Test
    public void resetEmptiesTheCache() throws Exception {
        Database.insertValue(app().getDB(), Collections.singletonList(item(101)));
        // Here item(101) comes from pack 0, since 101 / 100 - 1 = 0, and a version of 0 turns the
        // filter off.
        assertEquals(1, Database.getContent(app().getDB(), "maps", 0, 0).size());
        app().resetDB();
        assertEquals(0, Database.getContent(app().getDB(), "maps", 0, 0).size());
    }
}
