package com.qq.jce.wup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Stand-in for the request packet of the maker's JCE/WUP SDK (com.qq.jce.wup), which cannot be had:
 * named values (Serializable objects) are put, encoded with Java serialization together with the
 * version, request id, servant and function names, decoded, and read back by class.
 */
public class UniPacket {
    private int version;
    private int requestId;
    private String servantName = "";
    private String funcName = "";
    private HashMap<String, Object> values = new HashMap<String, Object>();

    public UniPacket(boolean useVersion3) {
        this.version = useVersion3 ? 3 : 2;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public <T> void put(String name, T value) {
        values.put(name, value);
    }

    public byte[] encode() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(version);
            out.writeInt(requestId);
            out.writeUTF(servantName);
            out.writeUTF(funcName);
            out.writeObject(values);
        } catch (IOException e) {
            throw new IllegalArgumentException("value cannot be encoded", e);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] buffer) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buffer))) {
            version = in.readInt();
            requestId = in.readInt();
            servantName = in.readUTF();
            funcName = in.readUTF();
            values = (HashMap<String, Object>) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    /** The value put under name when it is of proto's class, else null. */
    @SuppressWarnings("unchecked")
    public <T> T getByClass(String name, T proto) {
        Object value = values.get(name);
        return proto.getClass().isInstance(value) ? (T) value : null;
    }
}
