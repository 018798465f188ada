package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.talvozo.chillwallpaperproject.MainActivity;
import com.talvozo.chillwallpaperproject.R;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public final class DispatchRunnable implements Runnable {
  public final int taskType;
  public final Object target;
  public final Object argument;
  public final Object extra;

  public DispatchRunnable(int taskType, Object target, Object argument, Object extra) {
    this.taskType = taskType;
    this.target = target;
    this.argument = argument;
    this.extra = extra;
  }

  @Override
  public final void run() {
    Object target = this.target;
    Object argument = this.argument;
    Object extra = this.extra;
    switch (taskType) {
      case 0:
        ExperimentConfig config = (ExperimentConfig) target;
        String key = (String) argument;
        ExperimentPayload activityList = (ExperimentPayload) extra;
        PersonalizationLogger activityRef = config.personalizationLogger;
        WeakRef analyticsConnector = (WeakRef) activityRef.analyticsProvider;
        AnalyticsClient analyticsConnector1 = (AnalyticsClient) analyticsConnector.get();
        if (analyticsConnector1 != null) {
          JSONObject experiment = activityList.metadata;
          int length = experiment.length();
          if (length >= 1) {
            JSONObject param = activityList.values;
            int i1 = param.length();
            if (i1 >= 1) {
              JSONObject param2 = experiment.optJSONObject(key);
              if (param2 != null) {
                String res = param2.optString("choiceId");
                if (!res.isEmpty()) {
                  Map map = (Map) activityRef.armsCache;
                  synchronized (map) {
                    Map map2 = (Map) activityRef.armsCache;
                    String key2 = (String) map2.get(key);
                    boolean isElementsEqual = res.equals(key2);
                    if (!isElementsEqual) {
                      Map map3 = (Map) activityRef.armsCache;
                      map3.put(key, res);
                    } else {
                      return;
                    }
                  }
                  Bundle bundle = new Bundle();
                  bundle.putString("arm_key", key);
                  bundle.putString("arm_value", param.optString(key));
                  bundle.putString("personalization_id", param2.optString("personalizationId"));
                  bundle.putInt("arm_index", param2.optInt("armIndex", -1));
                  bundle.putString("group", param2.optString("group"));
                  AnalyticsLogger logger = (AnalyticsLogger) analyticsConnector1;
                  logger.logEvent("fp", "personalization_assignment", bundle);
                  Bundle experimentBundle = new Bundle();
                  experimentBundle.putString("_fpid", res);
                  String fpcEvent = "_fpc";
                  logger.logEvent("fp", fpcEvent, experimentBundle);
                }
              }
            }
          }
        }
      break;
      case 1:
        CrashReporter reporter = (CrashReporter) target;
        String key2 = (String) argument;
        String value = (String) extra;
        CrashMetadata crashMetadata = reporter.crashMetadata;
        try {
          ((CustomKeys) crashMetadata.userMetadata.customKeys).setKey(key2, value);
        } catch (IllegalArgumentException e) {
          Context context = crashMetadata.context;
          // Rethrow only in debuggable builds.
          if (context != null) {
            if ((context.getApplicationInfo().flags & 2) != 0) {
              throw e;
            }
          }
          Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null);
        }
      break;
      case 2:
        BillingFlowParamsBuilder ctx = (BillingFlowParamsBuilder) target;
        ResponseCallback callback = (ResponseCallback) argument;
        WeatherResponse2 response = (WeatherResponse2) extra;
        if (((HttpCall) ctx.call).delegate.isCanceled()) {
          callback.onFailure((HttpCall) ctx.call, new IOException("Canceled"));
        } else {
          callback.onResponse((HttpCall) ctx.call, response);
        }
      break;
      case 3:
        BillingFlowParamsBuilder ctx1 = (BillingFlowParamsBuilder) target;
        ResponseCallback callback1 = (ResponseCallback) argument;
        Throwable e = (Throwable) extra;
        callback1.onFailure((HttpCall) ctx1.call, e);
      break;
      case 4:
        ViewHost host = (ViewHost) target;
        View child = (View) argument;
        PendingAction action = (ViewTransitionAction) extra;
        host.container.endViewTransition(child);
        action.complete();
      break;
      case 5:
        EmojiInitParams initParams = (EmojiInitParams) target;
        LoadResultCallback loadCallback = (LoadResultCallback) argument;
        ThreadPoolExecutor executor2 = (ThreadPoolExecutor) extra;
        try {
          Context firstRequest = initParams.context;
          FontRequestHolder holder = EmojiConfigFactory.create(firstRequest);
          if (holder == null) {
            throw new RuntimeException("EmojiCompat font provider not available on this device.");
          }
          FontMetadataLoader loader = (FontMetadataLoader) holder.loader;
          synchronized (loader.lock) {
            loader.executor = executor2;
          }
          EmojiLoaderCallback callback2 = new EmojiLoaderCallback(loadCallback, executor2);
          ((EmojiCompatHolder) holder.loader).load(callback2);
        } catch (Throwable e2) {
          loadCallback.onFailed(e2);
          executor2.shutdown();
        }
      break;
      case 6:
        FirebaseMessagingService firebaseMessagingService = (FirebaseMessagingService) target;
        Intent intent = (Intent) argument;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) extra;
        try {
          firebaseMessagingService.handleIntent(intent);
        } finally {
          taskCompletionSource.setResult(null);
        }
      break;
      case 7:
        WeatherLocationResolver resolver = (WeatherLocationResolver) target;
        String city = (String) argument;
        String countryCode = (String) extra;
        String noCountry = "";
        List<Address> addressList;
        int geocoderFailed;
        List cityResults = null;
        boolean isPresent = Geocoder.isPresent();
        if (isPresent) {
          Geocoder geocoder = new Geocoder(resolver.context, resolver.locale);
          try {
            addressList = geocoder.getFromLocationName(city, 1);
            geocoderFailed = 0;
          } catch (Exception e3) {
            Log.e("md0", "Geocoder lookup failed for city: " + city, e3);
            addressList = null;
            geocoderFailed = 1;
          }
        } else {
          addressList = null;
          geocoderFailed = 1;
        }
        if (geocoderFailed != 0) {
          // Without a geocoder result, fall back to the weather API city search.
          boolean networkAvailable = false;
          WeatherRepository weatherRepository = resolver.repository;
          if (weatherRepository != null) {
            networkAvailable = weatherRepository.isNetworkAvailable();
          }
          if (networkAvailable) {
            ApiClientFactory keyFactory = ApiClientFactory.getInstance();
            String decodedInput = StringCodec.decode("");
            String resolvedKey = keyFactory.resolveKey(decodedInput);
            weatherRepository.apiKey = resolvedKey;
            boolean empty = resolvedKey.trim().isEmpty();
            if (!empty) {
              try {
                WeatherResponse2 response2 = weatherRepository.weatherApi.searchCity(weatherRepository.apiKey, city).execute();
                boolean successful = response2.raw.successful;
                if (successful) {
                  Object body = response2.body;
                  if (body != null) {
                    cityResults = (List) body;
                  }
                }
              } catch (Exception e4) {
                Log.e("ou1", "WeatherAPI city search fallback failed", e4);
              }
            }
          }
          if (cityResults != null) {
            boolean empty2 = cityResults.isEmpty();
            if (!empty2) {
              CityResult location = (CityResult) cityResults.get(0);
              double lat = location.latitude();
              double lon = location.longitude();
              String c3 = location.country() != null && !location.country().isEmpty()
                  ? ", " + location.country() : noCountry;
              String name = location.name() != null && !location.name().isEmpty()
                  ? location.name() + c3 : city;
              double offsetSeconds = lon / 15.0;
              int max3 = (int) Math.round(offsetSeconds);
              int min3 = Math.max(-12, max3);
              int utcOffset = Math.min(14, min3);
              Looper mainLooper = Looper.getMainLooper();
              Handler handler3 = new Handler(mainLooper);
              WeatherUpdateTask updateTask3 = new WeatherUpdateTask(resolver, name, lat, lon, utcOffset, 0);
              handler3.post(updateTask3);
              return;
            } else {
              Looper mainLooper1 = Looper.getMainLooper();
              Handler failureHandler = new Handler(mainLooper1);
              WeatherFailureTask task = new WeatherFailureTask(resolver, countryCode, 0);
              failureHandler.post(task);
              return;
            }
          } else {
            SharedPreferences resolverPrefs = resolver.prefs;
            SharedPreferences.Editor editor = resolverPrefs.edit();
            String mode = resolver.locationEnabledKey;
            editor.putBoolean(mode, false).apply();
            Looper mainLooper2 = Looper.getMainLooper();
            Handler uiHandler = new Handler(mainLooper2);
            UiTask uiTask = new UiTask(resolver, 10);
            uiHandler.post(uiTask);
            return;
          }
        } else {
          if (addressList != null) {
            boolean empty7 = addressList.isEmpty();
            if (!empty7) {
              Address address = addressList.get(0);
              double latitude = address.getLatitude();
              double longitude = address.getLongitude();
              String result2 = address.getCountryName() != null ? ", " + address.getCountryName() : noCountry;
              String name2 = address.getFeatureName() != null ? address.getFeatureName() + result2
                  : address.getAddressLine(0);
              double offsetSeconds2 = longitude / 15.0;
              int max4 = (int) Math.round(offsetSeconds2);
              int min4 = Math.max(-12, max4);
              int utcOffset2 = Math.min(14, min4);
              Looper mainLooper3 = Looper.getMainLooper();
              Handler updateHandler = new Handler(mainLooper3);
              WeatherUpdateTask updateTask = new WeatherUpdateTask(resolver, name2, latitude, longitude, utcOffset2, 1);
              updateHandler.post(updateTask);
              return;
            } else {
              Looper mainLooper4 = Looper.getMainLooper();
              Handler failureHandler2 = new Handler(mainLooper4);
              WeatherFailureTask task2 = new WeatherFailureTask(resolver, countryCode, 1);
              failureHandler2.post(task2);
              return;
            }
          } else {
            Looper mainLooper5 = Looper.getMainLooper();
            Handler failureHandler3 = new Handler(mainLooper5);
            WeatherFailureTask task3 = new WeatherFailureTask(resolver, countryCode, 1);
            failureHandler3.post(task3);
            return;
          }
        }
      case 8:
        MainActivity activity1 = (MainActivity) target;
        String keyFragment = (String) argument;
        SharedPreferences prefs = (SharedPreferences) extra;
        activity1.sceneManager.onPreferenceChanged(keyFragment);
        String tempUnitKey = activity1.tempUnitKey;
        boolean isTempUnit = keyFragment.contains(tempUnitKey);
        if (isTempUnit) {
          int tempUnit = prefs.getInt(activity1.tempUnitKey, 0);
          if (tempUnit == 100) {
            return;
          }
        }
        String mapPrefKey = activity1.mapPrefKey;
        boolean isMapPref = keyFragment.contains(mapPrefKey);
        if (isMapPref) {
          int mapPref = prefs.getInt(activity1.mapPrefKey, 1);
          if (mapPref == 100) {
            return;
          }
        }
        if (keyFragment.equals(activity1.getString(R.string.random_scene_mode_key))) {
          if (prefs.getBoolean(keyFragment, false)) {
            prefs.edit().putLong(activity1.getString(R.string.lastRandomSceneChangeKey),
                System.currentTimeMillis()).apply();
          }
          activity1.sceneManager.needsRedraw = true;
        } else if (keyFragment.equals(activity1.appContext.getString(R.string.adaptative_text_color_key))) {
          boolean isAdaptive = prefs.getBoolean(keyFragment, true);
          prefs.edit().putBoolean(keyFragment, isAdaptive).apply();
        } else if (keyFragment.equals(activity1.appContext.getString(R.string.sunsetTimeFloatKey))) {
          activity1.sceneManager.needsColorUpdate = true;
        }
        if (keyFragment.equals(activity1.windowKey) || keyFragment.contains(activity1.latLonKey)
            || keyFragment.contains(activity1.coordinatesKey) || keyFragment.contains(activity1.locationKey)
            || keyFragment.contains("year_instant") || keyFragment.equals(activity1.getString(R.string.hemisphere))
            || keyFragment.equals(activity1.getString(R.string.latitudeKey))
            || keyFragment.equals(activity1.getString(R.string.longitudeKey))) {
          activity1.sceneManager.updateSeason();
          activity1.sceneManager.needsColorUpdate = true;
        }
        if (keyFragment.contains(activity1.getString(R.string.hdr_key))) {
          activity1.sceneManager.needsColorUpdate = true;
        }
        if (keyFragment.equals(activity1.refreshKey)) {
          activity1.sceneManager.needsRedraw = true;
          activity1.sceneManager.needsColorUpdate = true;
        }
        if (!keyFragment.contains(activity1.mapPrefKey) && !keyFragment.contains("year_instant")) {
          if (keyFragment.contains(activity1.cloudSpriteKey)) {
            activity1.sceneManager.checkSeedChange();
            activity1.sceneManager.updateWeather(false);
            activity1.sceneManager.needsRedraw = true;
            activity1.sceneManager.needsCloudUpdate = true;
            MonolithScene monolith = activity1.renderView.monolith;
            if (monolith != null) {
              monolith.seed = System.currentTimeMillis();
              monolith.prefs.edit().putLong("monolith_seed", monolith.seed).apply();
              monolith.buildBuffers();
            }
          } else if (!keyFragment.contains(activity1.windowingKey) && !keyFragment.contains(activity1.tempUnitKey)) {
            if (keyFragment.contains(activity1.sceneTypeKey)) {
              activity1.sceneManager.sceneChanged = true;
              activity1.sceneManager.needsColorUpdate = true;
              activity1.sceneManager.needsCloudUpdate = true;
              activity1.sceneManager.needsWindUpdate = true;
            } else if (keyFragment.contains(activity1.visibilityKey)) {
              activity1.sceneManager.updateVisibility();
              activity1.sceneManager.needsColorUpdate = true;
            } else if (!keyFragment.contains(activity1.humKey) && !keyFragment.contains(activity1.pressureKey)
                && !keyFragment.contains(activity1.uvKey)
                && !keyFragment.contains("waterParam")
                && !keyFragment.contains(activity1.appContext.getString(R.string.visibility_normalized_key))) {
              if (keyFragment.contains(activity1.sceneSettingsKey)) {
                activity1.sceneManager.needsRedraw = true;
                activity1.sceneManager.needsCloudUpdate = true;
                activity1.sceneManager.needsColorUpdate = true;
                SceneManager sceneManager = activity1.sceneManager;
                sceneManager.updateRenderers();
                sceneManager.updateSunTimes();
                sceneManager.saveTimeOfDay();
                sceneManager.updateWeatherFlags();
                sceneManager.updateSeason();
              }
            } else {
              activity1.sceneManager.updateWindEffects();
            }
          } else {
            activity1.sceneManager.needsRedraw = true;
            activity1.sceneManager.needsColorUpdate = true;
            activity1.sceneManager.needsCloudUpdate = true;
            activity1.sceneManager.needsWindUpdate = true;
          }
        } else {
          // Full rendering only runs under the expected package name.
          String expectedPackage = StringCodec.decode("");
          if (expectedPackage.equals(activity1.getApplicationContext().getPackageName())) {
            activity1.sineTable = new int[16];
            int i2 = 0;
            while (true) {
              int[] table = activity1.sineTable;
              if (i2 >= table.length) {
                break;
              }
              table[i2] = (int) (Math.sin(i2) * 255.0);
              i2++;
            }
          } else {
            activity1.sceneManager.renderer.setRenderScale(1.0F);
            activity1.sceneManager.renderer.releaseResources();
            System.gc();
          }
          activity1.sceneManager.updateSeason();
        }
      break;
      default:
        RunnableTask avatarTask = (RunnableTask) argument;
        MainActivity activity2 = (MainActivity) target;
        AppBaseFragment baseFragment = (AppBaseFragment) extra;
        avatarTask.run();
        ActionBarController controller = activity2.getActionBarController();
        controller.commitPending(true);
        controller.refresh();
        View child2 = baseFragment.requireView();
        child2.setAlpha(1.0f);
      break;
    }
  }
}
