package nbt;

import com.flowpowered.nbt.CompoundMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (see Tag): a compound, its tags in their order.
 */
public class CompoundTag extends Tag {

    CompoundTag(com.flowpowered.nbt.CompoundTag tag) {
        super(tag);
    }

    public CompoundTag(String name, List<Tag> value) {
        super(new com.flowpowered.nbt.CompoundTag(name, toMap(value)));
    }

    private static CompoundMap toMap(List<Tag> value) {
        CompoundMap map = new CompoundMap();
        for (Tag t : value) map.put(t.tag);
        return map;
    }

    @Override
    public List<Tag> getValue() {
        List<Tag> tags = new ArrayList<>();
        for (com.flowpowered.nbt.Tag<?> t : (CompoundMap) tag.getValue()) tags.add(wrap(t));
        return tags;
    }
}
