package nbt.stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

import nbt.Tag;

/**
 * Stand-in for an NBT library that no registry serves (outside code): reads one tag, gzipped or
 * not, in either byte order, through flow-nbt.
 */
public class NBTInputStream {

    private final com.flowpowered.nbt.stream.NBTInputStream in;

    public NBTInputStream(InputStream is, boolean compressed, boolean littleEndian) throws IOException {
        in = new com.flowpowered.nbt.stream.NBTInputStream(is, compressed,
                littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    }

    public Tag readTag() throws IOException {
        return Tag.wrap(in.readTag());
    }

    public void close() throws IOException {
        in.close();
    }
}
