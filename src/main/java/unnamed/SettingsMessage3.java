/*
 * A message with a label string and an optional nested settings value; setSettings records the
 * presence of that value in bit 1 of bitField0. The single default instance is built in the static
 * block and registered with rd2.k, and newBuilder and parseFrom both start from that instance.
 */
package unnamed;

import java.util.Objects;

public final class SettingsMessage3 extends rd2 {
   private static final SettingsMessage3 DEFAULT_INSTANCE;
   private String label = "";
   private int bitField0;
   private SettingsData settings;

   public static void setLabel(SettingsMessage3 message, String value) {
      Objects.requireNonNull(value);
      message.label = value;
   }

   public static SettingsBuilder newBuilder() {
      return (SettingsBuilder)DEFAULT_INSTANCE.q();
   }

   public static SettingsMessage3 getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static SettingsMessage3 parseFrom(hd2 input, nd2 registry) {
      return (SettingsMessage3)rd2.t(DEFAULT_INSTANCE, input, registry);
   }

   public static void setSettings(SettingsMessage3 message, SettingsData value) {
      Objects.requireNonNull(value);
      message.settings = value;
      // Setting this bit is the only place where the settings field is marked as present; setLabel
      // keeps no flag.
      message.bitField0 |= 1;
   }

   @Override
   public final Object p(int method) {
      switch (method - 1) {
         case 2:
            Object[] objects = new Object[]{"", "", ""};
            return new ke2(DEFAULT_INSTANCE, "", objects);
         case 3:
            return new SettingsMessage3();
         case 4:
            return new SettingsBuilder(DEFAULT_INSTANCE);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            return null;
      }
   }

   /**
    * An unset field returns the SettingsData default instance instead of null, so callers can read
    * it without a null check.
    */
   public final SettingsData getSettings() {
      SettingsData value = this.settings;
      if (value == null) {
         value = SettingsData.getDefaultInstance();
      }

      return value;
   }

   public final String getLabel() {
      return this.label;
   }

   static {
      SettingsMessage3 instance = new SettingsMessage3();
      DEFAULT_INSTANCE = instance;
      rd2.k(SettingsMessage3.class, instance);
   }
}
