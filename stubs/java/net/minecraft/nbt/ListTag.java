// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListTag implements Tag, Iterable<Tag> {
    private final List<Tag> items = new ArrayList<>();

    public void add(Tag tag) {
        items.add(tag);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<Tag> iterator() {
        return items.iterator();
    }
}
