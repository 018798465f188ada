package unnamed;

/**
 * Declares what a message schema does: check initialization, hash and compare messages, write
 * them, merge them from bytes or another message, size them, create instances and make them
 * immutable.
 */
public interface ProtoSchema {

  boolean isInitialized(Object message);

  int computeHashCode(lq2 message);

  boolean messagesEqual(lq2 message, lq2 other);

  void writeTo(Object message, Writer2 writer) throws SerializationException;

  void mergeFromBytes(Object message, byte[] data, int start, int end, ParseContext context) throws or2;

  int getSerializedSize(bo2 message);

  lq2 newInstance();

  void makeImmutable(Object message);

  void mergeFrom(Object message, Object other);
}
