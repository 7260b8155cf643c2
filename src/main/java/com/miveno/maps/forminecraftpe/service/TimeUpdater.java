/*
 * Rewrites a level.dat file so that its top-level LastPlayed value becomes the current time in
 * epoch seconds. It skips the 8-byte header, parses the NBT root compound with the nbt stream
 * classes, and copies the root's tags in order with LastPlayed replaced. The result is serialized
 * into memory, and a fresh header plus the payload are then written over the original file.
 */
package com.miveno.maps.forminecraftpe.service;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nbt.CompoundTag;
import nbt.LongTag;
import nbt.Tag;
import nbt.stream.NBTInputStream;
import nbt.stream.NBTOutputStream;

class TimeUpdater {

    /**
     * Written in place of the original first four header bytes on every rewrite, whatever those
     * bytes held.
     */
    private static final byte[] header = {3, 0, 0, 0};
    /**
     * Static and used only for the log line; if a file has no LastPlayed tag, the log shows values
     * left from an earlier call, or 0.
     */
    private static long timeNow;
    private static long timeWas;
    /**
     * Only IOException is caught here; other failures, such as a root tag that is not a
     * CompoundTag, reach the caller.
     */
    static void LevelFile(File levelLocation) {

        try {
            FileInputStream fis = new FileInputStream(levelLocation);
            final CompoundTag rootTag;
            try {
                BufferedInputStream bis = new BufferedInputStream(fis);

                // skip the 8-byte level.dat header
                bis.skip(8);

                NBTInputStream nbtStream = new NBTInputStream(bis, false, true);

                rootTag = (CompoundTag) nbtStream.readTag();
                nbtStream.close();
            } finally {
                fis.close();
            }

            List<Tag> tags = new ArrayList<>();


            for(Tag tag : rootTag.getValue()) {
                String tagName = tag.getName();
                // Only a top-level tag is matched; nested tags are copied as they are.
                if(tagName.equals("LastPlayed")) {
                    timeWas = (long) tag.getValue();
                    timeNow = System.currentTimeMillis() / 1000;
                    tag = new LongTag("LastPlayed", System.currentTimeMillis() / 1000);
                }

                tags.add(tag);
            }

            Log.i("TimeUpdater", "TimeWas: " + timeWas + " TimeNow: " + timeNow);

            CompoundTag rootTagNew = new CompoundTag("", tags);

            // Serializing into memory first gives the payload length before the header has to be
            // written.
            ByteArrayOutputStream bai = new ByteArrayOutputStream();
            NBTOutputStream nbtos = new NBTOutputStream(bai, false, true);
            nbtos.writeTag(rootTagNew);

            // The original file is truncated only at this point, after parsing and serializing
            // have succeeded.
            FileOutputStream updatedLocation = new FileOutputStream(levelLocation);

            BufferedOutputStream bos = new BufferedOutputStream(updatedLocation);
            DataOutputStream dos = new DataOutputStream(bos);

            try {
                int arraySize = bai.size();

                // header followed by the little-endian payload length
                dos.write(header);
                // writeInt is big-endian, so reversing the bytes first stores the length
                // little-endian: a 1200-byte payload (0x4B0) is written as B0 04 00 00.
                dos.writeInt(Integer.reverseBytes(arraySize));

                bai.writeTo(dos);
            } finally {
                dos.close();
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
}
