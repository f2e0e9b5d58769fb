// Stand-in for Minecraft's NBT file reader and writer (intermediary name class_2507): a compound in a gzip
// file, each entry as a type byte, its name and its value, a 0 byte closing the compound.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class class_2507 {
    private static final int END = 0, INT = 1, LONG = 2, STRING = 3, COMPOUND = 4;

    public static void method_30614(class_2487 compound, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) {
            write(compound, out);
        }
    }

    /** Reads the compound back; null when the file is empty or can't be read as one. */
    public static class_2487 method_30613(Path path, class_2505 sizeTracker) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(path)))) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(class_2487 compound, DataOutputStream out) throws IOException {
        for (Map.Entry<String, Object> entry : compound.entries.entrySet()) {
            Object value = entry.getValue();
            int type = value instanceof Integer ? INT : value instanceof Long ? LONG
                    : value instanceof String ? STRING : COMPOUND;
            out.writeByte(type);
            out.writeUTF(entry.getKey());
            switch (type) {
                case INT -> out.writeInt((Integer) value);
                case LONG -> out.writeLong((Long) value);
                case STRING -> out.writeUTF((String) value);
                default -> write((class_2487) value, out);
            }
        }
        out.writeByte(END);
    }

    private static class_2487 read(DataInputStream in) throws IOException {
        class_2487 compound = new class_2487();
        for (int type = in.readByte(); type != END; type = in.readByte()) {
            String key = in.readUTF();
            switch (type) {
                case INT -> compound.method_10569(key, in.readInt());
                case LONG -> compound.method_10544(key, in.readLong());
                case STRING -> compound.method_10582(key, in.readUTF());
                case COMPOUND -> compound.method_10566(key, read(in));
                default -> throw new IOException("Unknown entry type " + type);
            }
        }
        return compound;
    }
}
