/*
 * Serializes a colour map into a binary resource table. create splits each id into package, type
 * and entry bytes, and groups them in sorted TreeMaps. It builds one package chunk per package id
 * through createPackage, which asks the Resources for the package, type and entry names.
 * createPackage then adds, for each type, a spec chunk and a type chunk built from createTypeSpec
 * and createType. Every chunk is sized before its buffer is allocated, and all buffers are
 * little-endian through newBuffer. The header sizes below must match the byte layout each method
 * writes.
 */
package com.sap.cloud.mobile.fiori.theme;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a compiled resource table (the binary format of resources.arsc) that holds the given
 * colours under the given resource ids, in the default configuration. Loaded through a
 * {@link android.content.res.loader.ResourcesProvider}, it overrides those colour resources.
 * <p>
 * The table has one package chunk for each package id in the map; each has its type and key string
 * pools, and for each resource type a type spec chunk and one type chunk. Names are those the
 * context's resources give for each id.
 */
final class CustomColorTableCreator {

    /**
     * Chunk type codes of the resource table format.
     */
    private static final short RES_STRING_POOL_TYPE = 0x0001;
    private static final short RES_TABLE_TYPE = 0x0002;
    private static final short RES_TABLE_PACKAGE_TYPE = 0x0200;
    private static final short RES_TABLE_TYPE_TYPE = 0x0201;
    private static final short RES_TABLE_TYPE_SPEC_TYPE = 0x0202;

    private static final int TABLE_HEADER_SIZE = 12;
    /**
     * An 8-byte chunk header plus five ints: string count, style count, flags, strings start and
     * styles start.
     */
    private static final int STRING_POOL_HEADER_SIZE = 28;
    /**
     * An 8-byte header, an int id, 128 UTF-16 characters of name (256 bytes) and five ints.
     */
    private static final int PACKAGE_HEADER_SIZE = 288;
    private static final int PACKAGE_NAME_CHARS = 128;
    private static final int TYPE_SPEC_HEADER_SIZE = 16;
    private static final int CONFIG_SIZE = 64;
    /**
     * An 8-byte header, id, flags, reserved, entry count and entries start make 20 bytes, followed
     * by the configuration.
     */
    private static final int TYPE_HEADER_SIZE = 20 + CONFIG_SIZE;
    private static final int ENTRY_SIZE = 8;
    private static final int VALUE_SIZE = 8;
    /**
     * Written in a type chunk's offset array for an entry id the type does not hold.
     */
    private static final int NO_ENTRY = 0xFFFFFFFF;
    /**
     * Marks a value's data as an ARGB colour stored inline.
     */
    private static final byte TYPE_INT_COLOR_ARGB8 = 0x1c;

    private CustomColorTableCreator() {
    }

    /**
     * @param context the context whose resources name the ids
     * @param colorIdMap resource id to ARGB colour
     * @return the table; empty when the map is
     */
    static byte[] create(Context context, Map<Integer, Integer> colorIdMap) {
        // With no colours there is nothing to write, so an empty array is returned and no name
        // lookup happens.
        if (colorIdMap.isEmpty()) {
            return new byte[0];
        }
        Resources resources = context.getResources();
        // package id -> type id -> entry id -> colour
        TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, Integer>>> packages = new TreeMap<>();
        for (Map.Entry<Integer, Integer> entry : colorIdMap.entrySet()) {
            int id = entry.getKey();
            // The unsigned shift keeps package ids of 0x80 and above positive; for example, an id
            // 0x7f060012 goes to package 0x7f, type 0x06, entry 0x0012.
            packages.computeIfAbsent(id >>> 24, k -> new TreeMap<>())
                    .computeIfAbsent((id >> 16) & 0xFF, k -> new TreeMap<>())
                    .put(id & 0xFFFF, entry.getValue());
        }

        List<byte[]> packageChunks = new ArrayList<>();
        for (Map.Entry<Integer, TreeMap<Integer, TreeMap<Integer, Integer>>> pkg : packages.entrySet()) {
            packageChunks.add(createPackage(resources, pkg.getKey(), pkg.getValue()));
        }

        // The table's global value string pool is empty, because colours are stored as inline
        // ints, not strings.
        byte[] valueStrings = createStringPool(new ArrayList<>());
        int size = TABLE_HEADER_SIZE + valueStrings.length;
        for (byte[] chunk : packageChunks) {
            size += chunk.length;
        }
        // size is known before the buffer is allocated, so every put fits and the returned array
        // is exactly the table.
        ByteBuffer table = newBuffer(size);
        table.putShort(RES_TABLE_TYPE);
        table.putShort((short) TABLE_HEADER_SIZE);
        table.putInt(size);
        // The table header's own field: the number of package chunks that follow.
        table.putInt(packageChunks.size());
        table.put(valueStrings);
        for (byte[] chunk : packageChunks) {
            table.put(chunk);
        }
        return table.array();
    }

    private static byte[] createPackage(Resources resources, int packageId,
                                        TreeMap<Integer, TreeMap<Integer, Integer>> types) {
        // All ids in a package share one package name, so any id from it will do; the first one is
        // used.
        int firstId = (packageId << 24) | (types.firstKey() << 16) | types.firstEntry().getValue().firstKey();
        // Throws Resources.NotFoundException if the context's resources do not know the id.
        String packageName = resources.getResourcePackageName(firstId);

        // Type names are indexed by type id - 1; types this table does not hold get empty names.
        List<String> typeNames = new ArrayList<>();
        // Type ids start at 1, so the pool needs lastKey names; with types 2 and 6, six slots are
        // made and only slots 1 and 5 are filled.
        for (int i = 0; i < types.lastKey(); i++) {
            typeNames.add("");
        }
        List<String> keyNames = new ArrayList<>();
        List<byte[]> typeChunks = new ArrayList<>();
        for (Map.Entry<Integer, TreeMap<Integer, Integer>> type : types.entrySet()) {
            int typeId = type.getKey();
            TreeMap<Integer, Integer> entries = type.getValue();
            typeNames.set(typeId - 1, resources.getResourceTypeName((packageId << 24) | (typeId << 16) | entries.firstKey()));
            // Maps an entry id to its key's index in the key pool; the pool is shared by all
            // types, so indexes keep counting across types.
            int[] keys = new int[entries.lastKey() + 1];
            for (int entryId : entries.keySet()) {
                keys[entryId] = keyNames.size();
                keyNames.add(resources.getResourceEntryName((packageId << 24) | (typeId << 16) | entryId));
            }
            // The spec covers every id from 0 to the highest, including gaps, and so does the type
            // chunk.
            typeChunks.add(createTypeSpec(typeId, entries.lastKey() + 1));
            typeChunks.add(createType(typeId, entries, keys));
        }
        byte[] typeStrings = createStringPool(typeNames);
        byte[] keyStrings = createStringPool(keyNames);

        int size = PACKAGE_HEADER_SIZE + typeStrings.length + keyStrings.length;
        for (byte[] chunk : typeChunks) {
            size += chunk.length;
        }
        ByteBuffer buffer = newBuffer(size);
        buffer.putShort(RES_TABLE_PACKAGE_TYPE);
        buffer.putShort((short) PACKAGE_HEADER_SIZE);
        buffer.putInt(size);
        buffer.putInt(packageId);
        // The name is padded with zero characters to a fixed 128 characters.
        for (int i = 0; i < PACKAGE_NAME_CHARS; i++) {
            buffer.putChar(i < packageName.length() ? packageName.charAt(i) : 0);
        }
        // Offsets are relative to the start of this package chunk, so the type pool starts right
        // after the header and the key pool right after the type pool.
        buffer.putInt(PACKAGE_HEADER_SIZE);                         // typeStrings
        buffer.putInt(typeNames.size());                            // lastPublicType
        buffer.putInt(PACKAGE_HEADER_SIZE + typeStrings.length);    // keyStrings
        buffer.putInt(keyNames.size());                             // lastPublicKey
        buffer.putInt(0);                                           // typeIdOffset
        buffer.put(typeStrings);
        buffer.put(keyStrings);
        for (byte[] chunk : typeChunks) {
            buffer.put(chunk);
        }
        return buffer.array();
    }

    private static byte[] createTypeSpec(int typeId, int entryCount) {
        int size = TYPE_SPEC_HEADER_SIZE + entryCount * 4;
        ByteBuffer buffer = newBuffer(size);
        buffer.putShort(RES_TABLE_TYPE_SPEC_TYPE);
        buffer.putShort((short) TYPE_SPEC_HEADER_SIZE);
        buffer.putInt(size);
        buffer.put((byte) typeId);
        buffer.put((byte) 0);
        buffer.putShort((short) 0);
        buffer.putInt(entryCount);
        for (int i = 0; i < entryCount; i++) {
            // No entry varies by configuration.
            buffer.putInt(0);
        }
        return buffer.array();
    }

    /**
     * keys gives each entry id its index in the package's key pool.
     */
    private static byte[] createType(int typeId, TreeMap<Integer, Integer> entries, int[] keys) {
        int entryCount = entries.lastKey() + 1;
        // For entries {0, 2}, entryCount is 3, entriesStart is 84 + 3 * 4 = 96 and size is 96 + 2
        // * 16 = 128.
        int entriesStart = TYPE_HEADER_SIZE + entryCount * 4;
        int size = entriesStart + entries.size() * (ENTRY_SIZE + VALUE_SIZE);
        ByteBuffer buffer = newBuffer(size);
        buffer.putShort(RES_TABLE_TYPE_TYPE);
        buffer.putShort((short) TYPE_HEADER_SIZE);
        buffer.putInt(size);
        buffer.put((byte) typeId);
        buffer.put((byte) 0);
        buffer.putShort((short) 0);
        buffer.putInt(entryCount);
        buffer.putInt(entriesStart);
        // The default configuration: only its size is set.
        buffer.putInt(CONFIG_SIZE);
        buffer.put(new byte[CONFIG_SIZE - 4]);
        int offset = 0;
        // Offsets are relative to entriesStart; for entries {0, 2} they are 0, NO_ENTRY and 16.
        for (int i = 0; i < entryCount; i++) {
            if (entries.containsKey(i)) {
                buffer.putInt(offset);
                offset += ENTRY_SIZE + VALUE_SIZE;
            } else {
                buffer.putInt(NO_ENTRY);
            }
        }
        // Entries come in ascending id order, matching the offsets just written.
        for (Map.Entry<Integer, Integer> entry : entries.entrySet()) {
            // A simple entry: size, flags 0 and the key index, followed by an 8-byte value of
            // size, a zero byte, type and data.
            buffer.putShort((short) ENTRY_SIZE);
            buffer.putShort((short) 0);
            buffer.putInt(keys[entry.getKey()]);
            buffer.putShort((short) VALUE_SIZE);
            buffer.put((byte) 0);
            buffer.put(TYPE_INT_COLOR_ARGB8);
            buffer.putInt(entry.getValue());
        }
        return buffer.array();
    }

    /** A UTF-16 string pool without styles, padded to four bytes. */
    private static byte[] createStringPool(List<String> strings) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Each offset is relative to the start of the string data.
        int[] offsets = new int[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            offsets[i] = data.size();
            String s = strings.get(i);
            // Names are short: the length fits the one-unit form (below 0x8000).
            ByteBuffer encoded = newBuffer(2 * (s.length() + 2));
            encoded.putShort((short) s.length());
            for (int c = 0; c < s.length(); c++) {
                encoded.putChar(s.charAt(c));
            }
            encoded.putShort((short) 0);
            data.write(encoded.array(), 0, encoded.position());
        }
        // The string data is padded to a multiple of four bytes, so "red" alone grows from 10 to
        // 12 bytes.
        while (data.size() % 4 != 0) {
            data.write(0);
        }
        // For one string, the strings start at 28 + 4 = 32, and with 12 bytes of data the pool's
        // size is 44.
        int stringsStart = STRING_POOL_HEADER_SIZE + strings.size() * 4;
        int size = stringsStart + data.size();
        ByteBuffer buffer = newBuffer(size);
        buffer.putShort(RES_STRING_POOL_TYPE);
        buffer.putShort((short) STRING_POOL_HEADER_SIZE);
        buffer.putInt(size);
        buffer.putInt(strings.size());
        buffer.putInt(0);                                       // styleCount
        buffer.putInt(0);                                       // flags: UTF-16
        // An empty pool, such as the value pool, records 0 instead of a start offset.
        buffer.putInt(strings.isEmpty() ? 0 : stringsStart);
        buffer.putInt(0);                                       // stylesStart
        for (int offset : offsets) {
            buffer.putInt(offset);
        }
        buffer.put(data.toByteArray());
        return buffer.array();
    }

    private static ByteBuffer newBuffer(int size) {
        // The resource table format is little-endian, while ByteBuffer defaults to big-endian.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
