package nbt;

/**
 * Stand-in (see Tag): a named long.
 */
public class LongTag extends Tag {

    public LongTag(String name, long value) {
        super(new com.flowpowered.nbt.LongTag(name, value));
    }
}
