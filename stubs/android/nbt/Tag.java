package nbt;

import com.flowpowered.nbt.CompoundMap;

/**
 * Stand-in for an NBT library that no registry serves (outside code): a named NBT value, handed
 * on to flow-nbt, which reads and writes every tag type a level.dat holds.
 */
public class Tag {

    final com.flowpowered.nbt.Tag<?> tag;

    Tag(com.flowpowered.nbt.Tag<?> tag) {
        this.tag = tag;
    }

    /**
     * The tag as this package gives it: a compound as a CompoundTag.
     */
    public static Tag wrap(com.flowpowered.nbt.Tag<?> tag) {
        return tag.getValue() instanceof CompoundMap ? new CompoundTag((com.flowpowered.nbt.CompoundTag) tag) : new Tag(tag);
    }

    /**
     * flow-nbt's tag behind this one, for the streams.
     */
    public com.flowpowered.nbt.Tag<?> flowTag() {
        return tag;
    }

    public String getName() {
        return tag.getName();
    }

    public Object getValue() {
        return tag.getValue();
    }
}
