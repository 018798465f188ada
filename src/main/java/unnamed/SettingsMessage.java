/*
 * Protobuf-lite style message with a name, payload, label, timestamp and a repeated list of
 * SettingsItem. Each setter rejects null objects and sets its own bit in bitFlags, from 1 for name
 * to 8 for timestamp, while addItems swaps the shared empty list for a mutable copy before the
 * first add. Parsing and builders start from the registered default instance.
 */
package unnamed;

import java.io.FileInputStream;
import java.util.Objects;

public final class SettingsMessage extends GeneratedMessageLite {
   private static final SettingsMessage DEFAULT_INSTANCE = new SettingsMessage();
   /**
    * Presence bits, set by the setters; nothing in this class clears them.
    */
   private int bitFlags;
   private String name = "";
   private StorageSecret payload;
   private String label;
   private long timestamp;
   private ProtoList items;

   /**
    * Fields start at empty values rather than null, so the getters on a new message never return
    * null.
    */
   public SettingsMessage() {
      this.payload = StorageSecret.EMPTY;
      this.label = "";
      this.items = EmptyProtoList.INSTANCE;
   }

   public static SettingsMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Parses partially from the stream using the default instance as the prototype, then passes the
    * result through checkMessageInitialized before the cast.
    */
   public static SettingsMessage parseFrom(FileInputStream stream, ExtensionLookup extensionRegistry) {
      GeneratedMessageLite parsed = parsePartialFrom(DEFAULT_INSTANCE, CodedInput.fromStream(stream), extensionRegistry);
      checkMessageInitialized(parsed);
      return (SettingsMessage)parsed;
   }

   public final void setName(String name) {
      Objects.requireNonNull(name);
      this.bitFlags |= 1;
      this.name = name;
   }

   public final void setPayload(StorageSecret payload) {
      Objects.requireNonNull(payload);
      this.bitFlags |= 2;
      this.payload = payload;
   }

   public final void setLabel(String label) {
      Objects.requireNonNull(label);
      this.bitFlags |= 4;
      this.label = label;
   }

   public final void setTimestamp(long timestamp) {
      this.bitFlags |= 8;
      this.timestamp = timestamp;
   }

   /**
    * The starting list is the shared EmptyProtoList.INSTANCE, so adding to it in place would reach
    * other messages; a list not marked mutable is replaced by EaseUtils.mutableCopy first.
    */
   public final void addItems(SettingsItem item) {
      ProtoList list = this.items;
      if (!((AbstractProtoList)list).mutable) {
         this.items = EaseUtils.mutableCopy(list);
         list = this.items;
      }

      list.add(item);
   }

   // 2 = message info, 3 = new instance, 4 = builder, 5 = default instance, 6 = parser
   @Override
   public final Object dynamicMethod(int method) {
      Object result;
      // The switch is on method minus one, so each case serves the code one above its label; codes
      // without a case, 2 among them, return null.
      switch(method - 1) {
      case 0:
         result = (byte) 1;
         break;
      case 2:
         Object[] objects = new Object[]{"", "", "", "", "", "", SettingsItem.class};
         result = new ProtoMessageInfo(DEFAULT_INSTANCE, "", objects);
         break;
      case 3:
         result = new SettingsMessage();
         break;
      case 4:
         result = new SettingsMessageBuilder(DEFAULT_INSTANCE);
         break;
      case 5:
         result = DEFAULT_INSTANCE;
         break;
      case 6:
         result = newParser(SettingsMessage.class);
         break;
      default:
         result = null;
      }

      return result;
   }

   static {
      // Runs after DEFAULT_INSTANCE is built, because static initializers run in textual order.
      registerDefaultInstance(SettingsMessage.class, DEFAULT_INSTANCE);
   }

   public static SettingsMessageBuilder newBuilder() {
      return (SettingsMessageBuilder)DEFAULT_INSTANCE.createBuilder();
   }

   public final String getName() {
      return this.name;
   }

   public final StorageSecret getPayload() {
      return this.payload;
   }

   public final String getLabel() {
      return this.label;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final int getItemCount() {
      return this.items.size();
   }

   /**
    * Returns the stored list itself, not a copy.
    */
   public final ProtoList getItems() {
      return this.items;
   }
}
