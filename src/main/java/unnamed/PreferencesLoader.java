/*
 * Merges values from a SharedPreferences store into a preferences map without overwriting keys it
 * already has. invoke packs its three arguments into a fresh loader and runs invokeSuspend at
 * once. That step filters the stored entries by the optional key set, passes set values through
 * toSet, drops names already present, and adds the rest as new keys on a copy of the current map.
 * The merged map is then copied again and returned as a new PrefsMap built with the flag true
 * rather than false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Copies the stored shared preference entries whose keys are not yet present into a copy of the
 * given preferences and returns that copy.
 */
public final class PreferencesLoader extends SuspendBlock implements TriFunction {
  public SharedPrefsSource preferences;
  public PrefsMap mutablePreferences;

  @Override
  public final Object invoke(Object first, Object second, Object third) {
    SharedPrefsSource preferences = (SharedPrefsSource) first;
    PrefsMap mutablePreferences = (PrefsMap) second;
    Continuation2 continuation = (Continuation2) third;
    // Each call gets a new instance holding its own arguments, so no call sees fields set by
    // another.
    var invoke =
        new PreferencesLoader(3, continuation);
    invoke.preferences = preferences;
    invoke.mutablePreferences = mutablePreferences;
    return invoke.invokeSuspend(UnitValue.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    // The incoming result is checked before any work; invoke always passes UnitValue.INSTANCE
    // here.
    IndexChecks.checkResult(obj);

    SharedPrefsSource preferences = this.preferences;
    PrefsMap mutablePreferences = this.mutablePreferences;

    Set keySet = mutablePreferences.asMap().keySet();
    // Names of the keys already present; a stored entry whose name appears here is never added.
    ArrayList existingNames = new ArrayList(CollectionUtils.sizeOrDefault(keySet, 10));
    for (PrefKey prefKey : (Set<PrefKey>) keySet) {

      existingNames.add(prefKey.name);
    }

    Map<String, ?> all = preferences.sharedPreferences.getAll();
    // getClass() serves as a null check: a null map throws NullPointerException here.
    all.getClass();

    // Keep only the entries whose keys are allowed (all keys when no key set is given).
    LinkedHashMap filtered = new LinkedHashMap();
    for (Map.Entry entry : all.entrySet()) {
      String key = (String) entry.getKey();
      Set allowedKeys = preferences.keys;
      // A null allowed-key set means every stored key is taken.
      if ((allowedKeys == null || allowedKeys.contains(key))) {
        filtered.put(entry.getKey(), entry.getValue());
      }
    }

    LinkedHashMap copied =
        new LinkedHashMap(MapUtils.capacityFor(filtered.size()));
    for (Map.Entry entry : (Set<Map.Entry>) filtered.entrySet()) {
      Object key = entry.getKey();
      Object value = entry.getValue();
      // Set values are passed through IterableUtils.toSet before being kept; all other values are
      // kept as they are.
      if (value instanceof Set) {
        value = IterableUtils.toSet((Iterable) value);
      }
      copied.put(key, value);
    }

    LinkedHashMap missing = new LinkedHashMap();
    for (Map.Entry entry2 : (Set<Map.Entry>) copied.entrySet()) {

      // Example: stored {a=1, b=true} with existing name a leaves only b=true to add.
      if (!existingNames.contains((String) entry2.getKey())) {
        missing.put(entry2.getKey(), entry2.getValue());
      }
    }

    Map current = mutablePreferences.asMap();
    LinkedHashMap currentCopy = new LinkedHashMap(current);
    PrefsMap merged = new PrefsMap(currentCopy, false);
    for (Map.Entry entry3 : (Set<Map.Entry>) missing.entrySet()) {
      String name = (String) entry3.getKey();
      Object value = entry3.getValue();
      // Only Boolean, Float, Integer, Long, String and Set values are added; a value of any other
      // type is dropped without error.
      if (value instanceof Boolean) {
        // getClass() throws NullPointerException for a null name before a PrefKey is built.
        name.getClass();
        PrefKey prefKey = new PrefKey(name);
        merged.set(prefKey, value);
      } else if (value instanceof Float) {
        name.getClass();
        PrefKey prefKey = new PrefKey(name);
        merged.set(prefKey, value);
      } else if (value instanceof Integer) {
        name.getClass();
        PrefKey prefKey = new PrefKey(name);
        merged.set(prefKey, value);
      } else if (value instanceof Long) {
        name.getClass();
        PrefKey prefKey = new PrefKey(name);
        merged.set(prefKey, value);
      } else if (value instanceof String) {
        name.getClass();
        PrefKey prefKey = new PrefKey(name);
        merged.set(prefKey, value);
      } else if (value instanceof Set) {
        name.getClass();
        PrefKey prefKey = new PrefKey(name);
        merged.set(prefKey, value);
      }
    }

    Map mergedMap = merged.asMap();
    LinkedHashMap result = new LinkedHashMap(mergedMap);
    // The merged entries are copied into a fresh LinkedHashMap, so later changes to merged do not
    // reach the returned map's backing map.
    return new PrefsMap(result, true);
  }

  public PreferencesLoader(int i, Continuation2 continuation) {
    super(i, continuation);
  }
}
