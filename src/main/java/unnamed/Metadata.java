/*
 * Holds a name, payload, kind, a long timestamp field and a label map keyed by strings. Instances
 * come from the shared default or from parseFrom, which passes the default, input and registry to
 * GeneratedMessageLite.d and then hands the result to r before casting. The s method picks by
 * integer code among the default, a new instance, a builder and the schema description; the
 * getters only read fields.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class Metadata extends GeneratedMessageLite {
    private static final Metadata DEFAULT_INSTANCE;
    private int bitField0;
    private LabelMap labels = LabelMap.EMPTY;
    private long javaClientLibVersion;
    private String name = "";
    private StorageSecret payloadString = StorageSecret.EMPTY;
    private String payloadType = "";

    static {
        // Created once at class load; getDefaultInstance, parseFrom and s all reuse this object.
        Metadata metadata = new Metadata();
        DEFAULT_INSTANCE = metadata;
        GeneratedMessageLite.o(Metadata.class, metadata);
    }

    public static Metadata getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Metadata parseFrom(MessageInput input, ExtensionRegistryLite extensionRegistry) {
        GeneratedMessageLite message = GeneratedMessageLite.d(DEFAULT_INSTANCE, input, extensionRegistry);
        GeneratedMessageLite.r(message);
        return (Metadata) message;
    }

    @Override
    public final Object s(int methodToInvoke) {
        Object result;
        // Codes are one-based: the switch subtracts 1, so code 1 yields the byte 1, code 4 a new
        // empty Metadata and code 6 the default; codes outside 1 to 7 fall to default and return
        // null.
        switch (methodToInvoke - 1) {
            case 0:
                result = (byte) 1;
                break;
            case 1:
                result = null;
                break;
            case 2:
                // Schema info: field entries followed by the map entry description for the labels
                Object[] objects = new Object[7];
                objects[0] = "";
                objects[1] = "";
                objects[2] = "";
                objects[3] = "";
                objects[4] = "";
                objects[5] = "";
                ValueKind stringType = ValueKind.STRING;
                LabelValue defaultValue = LabelValue.getDefaultInstance();
                // The last schema slot describes the labels map: string keys, message values, with
                // LabelValue's default instance as the value default.
                objects[6] = new MapEntrySpec(stringType, ValueKind.MESSAGE, defaultValue);
                result = new ProtoMessageInfo(
                        DEFAULT_INSTANCE,
                        "",
                        objects
                );
                break;
            case 3:
                result = new Metadata();
                break;
            case 4:
                result = new InstanceBuilder(DEFAULT_INSTANCE);
                break;
            case 5:
                result = DEFAULT_INSTANCE;
                break;
            case 6:
                result = GeneratedMessageLite.m(Metadata.class);
                break;
            default:
                result = null;
        }
        return result;
    }

    public final String getName() {
        return this.name;
    }

    public final StorageSecret getPayload() {
        return this.payloadString;
    }

    public final String getKind() {
        return this.payloadType;
    }

    public final long getTimestamp() {
        return this.javaClientLibVersion;
    }

    public final int getLabelsCount() {
        return this.labels.size();
    }

    public final Map getLabelsMap() {
        // A view over the live map, so callers see later changes, but any write through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(this.labels);
    }
}
