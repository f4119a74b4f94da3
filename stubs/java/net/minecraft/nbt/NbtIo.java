// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads gzip-compressed NBT, the binary format of item data: a named root compound.
 */
public final class NbtIo {
    private NbtIo() {
    }

    /**
     * The accounter is ignored here; the game's accounter tracks the bytes and nesting depth read
     * against it.
     */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new GZIPInputStream(in));
        if (data.readByte() != 10) throw new IOException("Root tag must be a compound");
        data.readUTF();
        return (CompoundTag) read(data, 10);
    }

    private static Tag read(DataInput in, int type) throws IOException {
        switch (type) {
            case 1: return new NumericTag(in.readByte());
            case 2: return new NumericTag(in.readShort());
            case 3: return new NumericTag(in.readInt());
            case 4: return new NumericTag(in.readLong());
            case 5: return new NumericTag(in.readFloat());
            case 6: return new NumericTag(in.readDouble());
            // Byte, int and long arrays become plain lists of numbers here, where the game has a
            // separate tag type for each kind of array.
            case 7: return array(in, 1);
            case 8: return new StringTag(in.readUTF());
            case 9: {
                int elementType = in.readByte();
                return array(in, elementType);
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                int childType;
                while ((childType = in.readByte()) != 0) {
                    String name = in.readUTF();
                    compound.put(name, read(in, childType));
                }
                return compound;
            }
            case 11: return array(in, 3);
            case 12: return array(in, 4);
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static ListTag array(DataInput in, int elementType) throws IOException {
        int length = in.readInt();
        ListTag list = new ListTag();
        for (int i = 0; i < length; i++) list.add(read(in, elementType));
        return list;
    }
}
