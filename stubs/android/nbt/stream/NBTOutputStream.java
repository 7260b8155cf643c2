package nbt.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

import nbt.Tag;

/**
 * Stand-in for an NBT library that no registry serves (outside code): writes tags, gzipped or
 * not, in either byte order, through flow-nbt.
 */
public class NBTOutputStream {

    private final com.flowpowered.nbt.stream.NBTOutputStream out;

    public NBTOutputStream(OutputStream os, boolean compressed, boolean littleEndian) throws IOException {
        out = new com.flowpowered.nbt.stream.NBTOutputStream(os, compressed,
                littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    }

    public void writeTag(Tag tag) throws IOException {
        out.writeTag(tag.flowTag());
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
