/*
 * Checks, through the app that AppTestBase supplies, the rules held by Utils, LocalPreferences and
 * TimeUpdater. The tests build inputs around the current date and compare exact results, such as
 * strings, packed numbers and stored preference text. The last test copies a sample level.dat out
 * of a world archive, lets TimeUpdater rewrite it, then reads back its header and NBT body.
 */
package com.miveno.maps.forminecraftpe.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miveno.maps.forminecraftpe.AppTestBase;
import com.miveno.maps.forminecraftpe.data.LocalPreferences;

import org.junit.Test;
import org.zeroturnaround.zip.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import nbt.CompoundTag;
import nbt.Tag;
import nbt.stream.NBTInputStream;

public class RulesTest extends AppTestBase {

    @Test
    public void gameVersionsEncodeAsMajorTimesThousandPlusMinor() {
        // The patch part is dropped: major 1 times 1000 plus minor 16 gives 1016.
        assertEquals(1016, Utils.MCPE_versionStringToInt("1.16.201"));
        assertEquals(1000, Utils.MCPE_versionStringToInt("1"));
        // Empty text, the word "null" and a first part that is not a number all give 0 rather than
        // throwing.
        assertEquals(0, Utils.MCPE_versionStringToInt(""));
        assertEquals(0, Utils.MCPE_versionStringToInt("null"));
        assertEquals(0, Utils.MCPE_versionStringToInt("beta.2"));
        // The reverse splits 1016 into major 1 and minor 16, and 1007 gives "1.7", with the minor
        // not padded to two digits.
        assertEquals("1.16", Utils.MCPE_versionIntToString(1016));
        assertEquals("1.7", Utils.MCPE_versionIntToString(1007));
        assertEquals("0.0", Utils.MCPE_versionIntToString(0));
    }

    /**
     * Today moved back 13 years and then forward by days, so a negative days is a birth before the
     * 13th birthday.
     */
    private static Calendar thirteenYearsAgoPlusDays(int days) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -13);
        birth.add(Calendar.DAY_OF_YEAR, days);
        return birth;
    }

    @Test
    public void usersAreOver13FromTheDayAfterTheirThirteenthBirthday() {
        // Dates two days to each side of the birthday keep the checks clear of the exact cutoff
        // and the time of day, and both overloads must agree.
        assertTrue(Utils.isUserOver13(thirteenYearsAgoPlusDays(-2)));
        assertFalse(Utils.isUserOver13(thirteenYearsAgoPlusDays(2)));
        assertTrue(Utils.isUserOver13(thirteenYearsAgoPlusDays(-2).getTimeInMillis()));
        assertFalse(Utils.isUserOver13(thirteenYearsAgoPlusDays(2).getTimeInMillis()));
    }

    @Test
    public void countersShowWithKAndMSuffixes() {
        // Below 1000 the number stays plain, and above it one decimal is kept: 1500 gives 1.5K and
        // 2500000 gives 2.5M.
        assertEquals("999", Utils.withSuffix(999));
        assertEquals("1.5K", Utils.withSuffix(1500));
        assertEquals("2.5M", Utils.withSuffix(2500000));
    }

    @Test
    public void lastUpdateCountersAreStoredAsCommaTerminatedValues() {
        // With nothing stored yet, eight zeros come back.
        assertArrayEquals(new long[8], LocalPreferences.getLastUpdateCounters(app()));
        long[] counters = {3, 7, 0, 0, 0, 0, 0, 1700000000000L};
        LocalPreferences.setLastUpdateCounters(app(), counters);
        // Every value, the last one too, is followed by a comma, and the whole text is stored
        // under key db_maps_lu in the preferences file of the same name.
        assertEquals("3,7,0,0,0,0,0,1700000000000,",
                app().getSharedPreferences("db_maps_lu", 0).getString("db_maps_lu", null));
        assertArrayEquals(counters, LocalPreferences.getLastUpdateCounters(app()));
    }

    @Test
    public void lastPlayedBecomesNowAndTheRestOfLevelDatStays() throws Exception {
        File levelDat = new File(app().getFilesDir(), "level.dat");
        ZipUtil.unpackEntry(new File("stubs/server/data/MCMAPS/MAPS/0_1.mcworld"), "level.dat", levelDat);
        // In seconds, to compare with LastPlayed.
        long start = System.currentTimeMillis() / 1000;
        TimeUpdater.LevelFile(levelDat);

        byte[] bytes = Files.readAllBytes(levelDat.toPath());
        // The first 8 bytes are two little-endian ints: 3, then the length of the NBT body that
        // follows.
        ByteBuffer header = ByteBuffer.wrap(bytes, 0, 8).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(3, header.getInt());
        assertEquals(bytes.length - 8, header.getInt());
        Map<String, Object> tags = new HashMap<>();
        // The body is read as uncompressed, little-endian NBT.
        CompoundTag root = (CompoundTag) new NBTInputStream(new ByteArrayInputStream(bytes, 8, bytes.length - 8), false, true).readTag();
        for (Tag tag : root.getValue()) tags.put(tag.getName(), tag.getValue());
        assertTrue((long) tags.get("LastPlayed") >= start);
        assertEquals("Sky Castle", tags.get("LevelName"));
        assertEquals(1, tags.get("GameType"));
        // Exactly five root tags, so the rewrite neither added nor dropped any.
        assertEquals(5, tags.size());
    }
}
