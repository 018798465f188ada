/*
 * Bundles four roles in one class, with kind choosing the behaviour inside getFlag and
 * getPrimitive. wrap builds a prefix-keyed primitive from the enabled entries of a keyset together
 * with its primary entry. getFlag reads one typed configuration flag with its default, apply
 * unwraps a value source, and getPrimitive turns a key into a cipher primitive. The shared
 * constants cover the kinds getFlag distinguishes, so getPrimitive's kinds 12, 14 and 22 can only
 * come from instances built directly with the constructor.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.List;

import javax.crypto.Cipher;

/** Provides flag values, key primitives and keyset wrappers, selected by kind. */
public final class FlagFactory
    implements KeysetWrapper, ValueMapper, KeyPrimitiveFactory, FlagSource {

  /**
   * Chooses the branch in getFlag and getPrimitive; it is fixed at construction and never checked,
   * so a kind without its own case falls to each switch's default.
   */
  public final int kind;

  /**
   * Shared instances for the kinds getFlag reads; KIND_29 reaches its default branch, and kinds
   * 11, 12, 14, 20, 22 and 26 have no constant.
   */
  public static final FlagFactory KIND_0 = new FlagFactory(0);
  public static final FlagFactory KIND_1 = new FlagFactory(1);
  public static final FlagFactory KIND_2 = new FlagFactory(2);
  public static final FlagFactory KIND_3 = new FlagFactory(3);
  public static final FlagFactory KIND_4 = new FlagFactory(4);
  public static final FlagFactory KIND_5 = new FlagFactory(5);
  public static final FlagFactory KIND_6 = new FlagFactory(6);
  public static final FlagFactory KIND_7 = new FlagFactory(7);
  public static final FlagFactory KIND_8 = new FlagFactory(8);
  public static final FlagFactory KIND_9 = new FlagFactory(9);
  public static final FlagFactory KIND_10 = new FlagFactory(10);
  public static final FlagFactory KIND_13 = new FlagFactory(13);
  public static final FlagFactory KIND_15 = new FlagFactory(15);
  public static final FlagFactory KIND_16 = new FlagFactory(16);
  public static final FlagFactory KIND_17 = new FlagFactory(17);
  public static final FlagFactory KIND_18 = new FlagFactory(18);
  public static final FlagFactory KIND_19 = new FlagFactory(19);
  public static final FlagFactory KIND_21 = new FlagFactory(21);
  public static final FlagFactory KIND_23 = new FlagFactory(23);
  public static final FlagFactory KIND_24 = new FlagFactory(24);
  public static final FlagFactory KIND_25 = new FlagFactory(25);
  public static final FlagFactory KIND_27 = new FlagFactory(27);
  public static final FlagFactory KIND_28 = new FlagFactory(28);
  public static final FlagFactory KIND_29 = new FlagFactory(29);

  public FlagFactory(int kind) {
    this.kind = kind;
  }

  @Override
  public Object wrap(KeyEntrySet keyset, EntryPrimitiveSource source)
      throws GeneralSecurityException {
    // Without a valid primary nothing is built and control goes straight to SecurityErrors.raise.
    if (KeysetChecks.hasValidPrimary(keyset)) {
      PrefixMapBuilder builder = new PrefixMapBuilder(17);
      for (int i = 0; i < keyset.entries.size(); i++) {
        KeyEntry entry = keyset.entryAt(i);
        // Only ENABLED entries get a slot in the prefix map; an entry with any other status is
        // skipped.
        if (entry.status == KeyStatus.ENABLED) {
          CryptoKey entryKey = entry.key;
          ByteSequence prefix;
          // The output prefix can come only from a PrefixedKey or a LegacyKey; any other key class
          // fails the whole wrap, naming its class and parameters in the message.
          if (entryKey instanceof PrefixedKey) {
            prefix = ((PrefixedKey) entryKey).outputPrefix();
          } else {
            if (!(entryKey instanceof LegacyKey)) {
              Class keyClass = entryKey.getClass();
              throw new GeneralSecurityException(
                  TextUtil.concat(
                      "Cannot get output prefix for key of class ",
                      keyClass.getName(),
                      " with parameters ",
                      String.valueOf(entryKey.parameters())));
            }
            prefix = ((LegacyKey) entryKey).outputPrefix();
          }
          // Each enabled entry's primitive is created by source and kept together with the entry's
          // id under its prefix.
          builder.put(
              prefix, new CipherEntry((ByteArrayCipher) source.create(entry), entry.id));
        }
      }
      // prepare() runs before primary() is read, and primary() is then read twice for the primary
      // CipherEntry.
      keyset.prepare();
      // The result pairs the primary entry's primitive with the prefix map; the primary also sits
      // in the map if it passed the enabled check above.
      return new CryptoPrimitive(
          new CipherEntry((ByteArrayCipher) source.create(keyset.primary()), keyset.primary().id),
          builder.build());
    }
    // If raise returns normally instead of throwing, wrap returns null.
    SecurityErrors.raise("keyset doesn't contain a valid primary key");
    return null;
  }

  @Override
  public Object getFlag() {
    // Each case reads one flag through its holder and factory and returns it boxed: Boolean for
    // kinds 0 to 8 and 18, String for 9 and 23, Integer for 10, 27 and 28, and Long for all the
    // rest, including the default.
    switch (kind) {
      case 0:
        {
          FeatureToggles toggles = (FeatureToggles) FeatureTogglesHolder.INSTANCE.supplier.value;
          // The static FLAG is read and its Boolean is unboxed, then boxed again into a new
          // Boolean.
          boolean booleanValue = (Boolean) FeatureToggles.FLAG.get();
          return new Boolean(booleanValue);
        }
      case 1:
        {
          SwitchFlags switches = (SwitchFlags) SwitchFlagsHolder.INSTANCE.supplier.value;
          boolean booleanValue = (Boolean) SwitchFlags.FLAG.get();
          return new Boolean(booleanValue);
        }
      case 2:
        {
          // The holder's get() runs before each factory call; booleanFlag receives a number, a
          // flag name and a default, false for kinds 2 and 3.
          ExperimentFlagsHolder.INSTANCE.get();
          boolean booleanValue =
              (Boolean) ExperimentFlags.FACTORY.booleanFlag(4, "45816274", false).get();
          return new Boolean(booleanValue);
        }
      case 3:
        {
          ExperimentFlagsHolder.INSTANCE.get();
          boolean booleanValue =
              (Boolean) ExperimentFlags.FACTORY.booleanFlag(7, "45835040", false).get();
          return new Boolean(booleanValue);
        }
      case 4:
        {
          ExperimentFlagsHolder.INSTANCE.get();
          // Kinds 4, 5 and 6 default to true, unlike kinds 2 and 3.
          boolean booleanValue =
              (Boolean) ExperimentFlags.FACTORY.booleanFlag(11, "45770412", true).get();
          return new Boolean(booleanValue);
        }
      case 5:
        {
          ExperimentFlagsHolder.INSTANCE.get();
          boolean booleanValue =
              (Boolean) ExperimentFlags.FACTORY.booleanFlag(13, "45770414", true).get();
          return new Boolean(booleanValue);
        }
      case 6:
        {
          ExperimentFlagsHolder.INSTANCE.get();
          boolean booleanValue =
              (Boolean) ExperimentFlags.FACTORY.booleanFlag(12, "45770443", true).get();
          return new Boolean(booleanValue);
        }
      case 7:
        {
          GateFlags gates = (GateFlags) GateFlagsHolder.INSTANCE.supplier.value;
          boolean booleanValue = (Boolean) GateFlags.TOGGLE.get();
          return new Boolean(booleanValue);
        }
      case 8:
        {
          // Kinds from 8 on read FlagRegistry.ALL into a local before touching their holder.
          List flags = FlagRegistry.ALL;
          RedactionFlagsHolder.INSTANCE.get();
          return (Boolean)
              RedactionFlags.FACTORY
                  .booleanFlag(5, "measurement.rb.attribution.enable_trigger_redaction", true)
                  .get();
        }
      case 9:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          // The default is one comma-separated string of three names, returned unsplit.
          return (String)
              MeasurementConfig.FACTORY
                  .stringFlag(
                      4,
                      "measurement.gbraid_campaign.campaign_params_triggering_info_update",
                      "gclid,gbraid,gad_campaignid")
                  .get();
        }
      case 10:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          // The long value is cast to int, which keeps its low 32 bits; the default 50000 fits
          // unchanged.
          return (int)
              ((Long)
                      MeasurementConfig.FACTORY
                          .longFlag("measurement.upload.max_public_events_per_day", 50000L, 77)
                          .get())
                  .longValue();
        }
      case 13:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          // longFlag takes the name first, then the default, then a number, whereas booleanFlag
          // and stringFlag take the number first.
          return (Long)
              MeasurementConfig.FACTORY
                  .longFlag("measurement.sgtm.upload.retry_interval", 120000L, 56)
                  .get();
        }
      case 15:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          return (Long) MeasurementConfig.FACTORY.longFlag("45786130", 20000L, 43).get();
        }
      case 16:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          return (Long)
              MeasurementConfig.FACTORY.longFlag("measurement.config.cache_time", 86400000L, 5).get();
        }
      case 17:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          return (Long) MeasurementConfig.FACTORY.longFlag("45811200", 3600000L, 45).get();
        }
      case 18:
        {
          List flags = FlagRegistry.ALL;
          // Kind 18 reads its holder's supplier value instead of calling get(), and uses
          // RolloutFlags' factory.
          RolloutFlags rollout = (RolloutFlags) RolloutFlagsHolder.INSTANCE.supplier.value;
          return (Boolean) RolloutFlags.FACTORY.booleanFlag(1, "45847121", false).get();
        }
      case 19:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          return (Long)
              MeasurementConfig.FACTORY
                  .longFlag("measurement.sgtm.batch.long_queuing_threshold", 14400000L, 39)
                  .get();
        }
      case 21:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          return (Long)
              MeasurementConfig.FACTORY
                  .longFlag("measurement.upload.debug_upload_interval", 1000L, 9)
                  .get();
        }
      case 23:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          return (String)
              MeasurementConfig.FACTORY
                  .stringFlag(7, "measurement.config.url_authority", "app-measurement.com")
                  .get();
        }
      case 24:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          return (Long)
              MeasurementConfig.FACTORY
                  .longFlag("measurement.upload.max_queue_time", 518400000L, 78)
                  .get();
        }
      case 25:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          return (Long)
              MeasurementConfig.FACTORY
                  .longFlag("measurement.service_client.idle_disconnect_millis", 5000L, 35)
                  .get();
        }
      case 27:
        {
          List flags = FlagRegistry.ALL;
          TestFlagsHolder.INSTANCE.get();
          // Kind 27 reads the test factory and narrows its long to int; the default comes through
          // as -2.
          return (int)
              ((Long) TestFlags.FACTORY.longFlag("measurement.test.int_flag", -2L, 3).get())
                  .longValue();
        }
      case 28:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          return (int)
              ((Long)
                      MeasurementConfig.FACTORY
                          .longFlag("measurement.upload.max_item_scoped_custom_parameters", 27L, 23)
                          .get())
                  .longValue();
        }
      // Kind 29 and any other kind without its own case land here.
      default:
        {
          List flags = FlagRegistry.ALL;
          MeasurementConfigHolder.INSTANCE.get();
          return (Long)
              MeasurementConfig.FACTORY
                  .longFlag("measurement.redaction.app_instance_id.ttl", 7200000L, 67)
                  .get();
        }
    }
  }

  @Override
  public Object apply(Object input) {
    // Ignores kind: the input must be a ValueSource or the cast throws ClassCastException, and its
    // value() is returned.
    ValueSource source = (ValueSource) input;
    return source.value();
  }

  @Override
  public Object getPrimitive(CryptoKey key) throws GeneralSecurityException {
    // Kinds 14, 22 and 12 each cast the key to their own class; every other kind treats it as a
    // LegacyKey.
    switch (this.kind) {
      case 14:
        CipherKey cipherKey = (CipherKey) key;
        ByteSequence prefix = cipherKey.prefix;
        ValueHolder keyHolder = cipherKey.keyMaterial;
        // Falls back when the cipher is not available.
        try {
          // A trial newCipher() call picks the path: if it throws, the result is built from the
          // raw key bytes and prefix with the extra argument 1 instead of a CipherUtil.
          CipherUtil.newCipher();
        } catch (GeneralSecurityException e) {
          return new CryptoPrimitive(
              ((ByteSequence) keyHolder.value).toByteArray(), prefix.toByteArray(), 1);
        }
        // This second cipher is created only so that its provider can be handed to CipherUtil
        // along with the key and prefix bytes.
        Cipher c = CipherUtil.newCipher();
        return new CipherUtil(
            ((ByteSequence) keyHolder.value).toByteArray(), prefix.toByteArray(), c.getProvider());
      case 22:
        ParamKey paramKey = (ParamKey) key;
        return new CryptoPrimitive(
            ((ByteSequence) paramKey.keyMaterial.value).toByteArray(), paramKey.params);
      case 12:
        BasicKey basicKey = (BasicKey) key;
        return KeyPrimitives.create(basicKey);
      default:
        // The legacy key's data names the key type; the registry's manager for that type and
        // ByteArrayCipher builds the cipher from the serialized payload.
        KeyData data = ((LegacyKey) key).data;
        if ((MaterialKind) data.materialType != MaterialKind.PRIMARY) {
          MaterialKind fallback = MaterialKind.SECONDARY;
        }
        ByteArrayCipher cipher =
            (ByteArrayCipher)
                KeyManagerRegistry.INSTANCE
                    .managerFor(ByteArrayCipher.class, (String) data.typeName)
                    .createPrimitive((SerializedKey) data.payload);
        // The output prefix comes from the data's prefix variant and id requirement, and its bytes
        // are paired with the cipher.
        byte[] bytes =
            PrefixUtil.outputPrefix((PrefixVariant) data.prefixVariant, (Integer) data.idRequirement)
                .toByteArray();
        return new CryptoPrimitive(cipher, bytes);
    }
  }
}
