/*
 * Adapts one untyped delegate to many callback and helper interfaces. Each method casts delegate
 * to the type it needs, so an instance works only for the methods that match the object it was
 * built with, and any other call fails with ClassCastException. The static factories choose the
 * delegate, a split strategy or a consent status, while parseAuthorizedDomains replaces it with a
 * new list of strings. The methods share no state besides that one field.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiHolder implements ResponseCallback, JsonResponse, DroppedParamListener, RemoteInvocation, ActivityResultHandler, FieldWriter, OnCompleteListener, Provider {
   public Object delegate;

   /**
    * owner is accepted but not stored.
    */
   public MultiHolder(Object owner, Object delegate) {
      this.delegate = delegate;
   }

   public MultiHolder(Object delegate) {
      this.delegate = delegate;
   }

   public MultiHolder() {
   }

   @Override
   public JsonResponse fromJson(String json) {
      // Returns this after parsing, so the caller gets the same holder, now holding the domain
      // list.
      this.parseAuthorizedDomains(json);
      return this;
   }

   /**
    * Builds a regex splitter: a pattern that matches the empty string is refused through
    * Arguments.fail, and otherwise a PatternSplitStrategy with type 16 is wrapped.
    */
   public static MultiHolder emptyPatternSplitter() {
      Pattern pattern;
      CompiledPattern compiled = new CompiledPattern(pattern = Pattern.compile(""));
      Matcher matcher = pattern.matcher("");
      // getClass is called only to throw NullPointerException on a null matcher.
      matcher.getClass();
      if (!matcher.matches()) {
         return new MultiHolder(new PatternSplitStrategy(compiled, 16));
      }
      Arguments.fail(TextFormat.format("The pattern may not match the empty string: %s", compiled));
      return null;
   }

   public static MultiHolder fromStatusCode(String code) {
      // Only a one-character code is looked up through ConsentCodes.fromCode; a null, empty or
      // longer code gives UNINITIALIZED.
      ConsentStatus status = !TextUtils.isEmpty(code) && code.length() <= 1 ? ConsentCodes.fromCode(code.charAt(0)) : ConsentStatus.UNINITIALIZED;
      return new MultiHolder(status);
   }

   @Override
   public void onParamDropped(String paramString1, String paramString2) {
      // Counts a dropped parameter as event type 1 under the key "param_dropped_count"; logEvent
      // turns a null name or value into an empty string.
      this.logEvent(1, paramString1, "param_dropped_count", paramString2);
   }

   /**
    * Sends the request to the remote service as transaction code 1, with a TaskCompletionBinder
    * wrapping the completion source as the callback binder.
    */
   @Override
   public void accept(Object client, Object completion) {
      try {
         ParcelableRequest request = (ParcelableRequest)this.delegate;
         BaseClient baseClient = (RemoteServiceClient)client;
         TaskCompletionSource source = (TaskCompletionSource)completion;
         TaskCompletionBinder callback = new TaskCompletionBinder(source);
         ServiceProxy service = (ServiceProxy)baseClient.getService();
         Parcel data = Parcel.obtain();
         // The remote side reads the parcel in order: interface token, callback binder, the int 1,
         // then the request.
         data.writeInterfaceToken(service.descriptor);
         // reading the field makes sure the parcel helper class is initialised
         int marker = ParcelSupport.marker;
         data.writeStrongBinder(callback);
         data.writeInt(1);
         request.writeToParcel(data, 0);
         Parcel reply = Parcel.obtain();
         try {
            // readException rethrows an exception the remote side wrote into the reply; both
            // parcels return to the pool in finally, even when it throws.
            service.remote.transact(1, data, reply, 0);
            reply.readException();
         } finally {
            data.recycle();
            reply.recycle();
         }
      } catch (Throwable thrown) {
         // Any throwable, checked or not, leaves through rethrow unchanged, since accept declares
         // no checked exception.
         throw rethrow(thrown);
      }
   }

   /**
    * Converts the failure message to a status through StatusCodes.fromMessage before passing it
    * on.
    */
   @Override
   public void onFailure(String paramString) {
      ((ResponseListener)this.delegate).onFailure(StatusCodes.fromMessage(paramString));
   }

   /**
    * The response has to be a ProjectConfigResponse, or the cast throws.
    */
   @Override
   public void onResponse(JsonResponse response) {
      ((ResponseListener)this.delegate).onSuccess((ProjectConfigResponse)response);
   }

   public boolean isLoggable() {
      LogConfig logConfig = ((Tracker)this.delegate).logConfig;
      Tracker.checkInitialized(logConfig);
      // Level 3 is Log.DEBUG, so this reports whether debug logging is on for the configured tag;
      // checkInitialized runs first.
      return Log.isLoggable(logConfig.getLogTag(), 3);
   }

   public void logEvent(int type, String name, String key, String value) {
      String safeName = name == null ? "" : name;
      EventLogger eventLogger = ((MeasurementService)this.delegate).eventLogger;
      MeasurementService.ensureInitialized(eventLogger);
      eventLogger.logEvent(safeName, key, value == null ? "" : value, type, 0L);
   }

   /**
    * Writes a nested message as a length-delimited field: a tag with wire type 2, the serialized
    * size as a varint, then the body through the schema with this holder as the writer. The size
    * has to equal the bytes schema.writeTo produces, or readers lose their place.
    */
   public void writeMessage(int fieldNumber, Object value, MessageSchema schema) throws IOException {
      CodedOutput output = (CodedOutput)this.delegate;
      MessageBase message = (MessageBase)value;
      output.writeTag(fieldNumber, 2);
      output.writeVarint(message.getSerializedSize(schema));
      schema.writeTo(message, this);
   }

   /**
    * Throws on a null input, then drains the strategy's iterator, which has to be a
    * SplittingIterator, into a list the caller cannot modify.
    */
   public List splitToList(String sequence) {
      sequence.getClass();
      Iterator iterator = ((SplitStrategy)this.delegate).iterator(this, sequence);
      ArrayList list = new ArrayList<>();

      while(true) {
         SplittingIterator splitting = (SplittingIterator)iterator;
         if (!splitting.hasNext()) {
            return Collections.unmodifiableList(list);
         }
         list.add((String)splitting.next());
      }
   }

   /**
    * Copies the task's outcome into the future: a cancelled task cancels it without interrupting,
    * a success sets the result and a failure sets the exception; a failed task with no exception
    * throws IllegalStateException.
    */
   @Override
   public void onComplete(Task task) {
      AbstractFutureBase future = (TaskFuture)this.delegate;
      if (task.isCanceled()) {
         future.cancel(false);
      } else if (task.isSuccessful()) {
         future.set(task.getResult());
      } else {
         Exception exception = task.getException();
         if (exception == null) {
            throw new IllegalStateException();
         }

         future.setException(exception);
      }

   }

   /**
    * Parses the JSON and replaces delegate with the strings under "authorizedDomains"; a missing
    * or non-array key leaves an empty list.
    */
   public void parseAuthorizedDomains(String json) {
      try {
         try {
            JSONObject object = new JSONObject(json);
            // delegate becomes the new list before any entry is read, so a getString failure
            // partway leaves it holding the entries read so far.
            this.delegate = new ArrayList<>();
            JSONArray domains = object.optJSONArray("authorizedDomains");
            if (domains != null) {
               for(int i = 0; i < domains.length(); ++i) {
                  ((ArrayList)this.delegate).add(domains.getString(i));
               }
            }
         } catch (JSONException e) {
            // A JSONException is wrapped through ResponseErrors.wrap together with the raw JSON;
            // rethrow passes anything else on unchanged.
            throw ResponseErrors.wrap(e, "", json);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Handles the result of the external-link activity: sends its response code and extras to the
    * stored receiver and always finishes the activity.
    */
   @Override
   public void onResult(Object result) {
      ProxyBillingActivityV2 activity = (ProxyBillingActivityV2)this.delegate;
      ActivityResultData resultData = (ActivityResultData)result;
      Intent data = resultData.data;
      int resultCode = resultData.resultCode;
      Bundle extras;
      if (data == null) {
         extras = null;
      } else {
         extras = data.getExtras();
      }

      // A result code other than -1 (Activity.RESULT_OK) adds error reason 134 and details to the
      // extras, creating a Bundle if none came back.
      if (resultCode != -1) {
         if (extras == null) {
            extras = new Bundle();
         }

         StringBuilder message = new StringBuilder();
         message.append("Launch external link flow finished with resultCode: ");
         message.append(resultCode);
         BillingLogger.warn("ProxyBillingActivityV2", message.toString());
         extras.putInt("INTERNAL_LOG_ERROR_REASON", 134);
         extras.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS", "Launch external link flow finished with error resultCode: " + resultCode);
      }

      // The billing response code is read from the intent itself, separately from resultCode; a
      // nonzero code is only logged.
      int responseCode = BillingLogger.resultFromIntent(data, "ProxyBillingActivityV2").responseCode;
      ResultReceiver receiver = activity.Q;
      // With no receiver the result is dropped after a warning, but finish still runs.
      if (receiver != null) {
         receiver.send(responseCode, extras);
      } else {
         BillingLogger.warn("ProxyBillingActivityV2", "Launch external link flow result receiver is null");
      }

      if (responseCode != 0) {
         StringBuilder message = new StringBuilder();
         message.append("Launch external link flow finished with billing responseCode: ");
         message.append(responseCode);
         BillingLogger.warn("ProxyBillingActivityV2", message.toString());
      }

      activity.finish();
   }

   /**
    * Clears the pending flag and reads the held request under the state's lock, then reports
    * outside it; nothing is reported when no request was held, and the call result is not used.
    */
   @Override
   public void onSuccess(Object result) {
      CallResult callResult = (CallResult)result;
      RequestState state = ((RequestOwner)this.delegate).state;
      PendingRequest request;
      synchronized(state) {
         state.pending = false;
         request = (PendingRequest)((ValueHolder)state.holder).value;
      }

      if (request != null) {
         ((ErrorReporter)state.reporter).report(request, 2441);
      }
   }

   /**
    * Builds an asynchronous chain: the API call, a CatchingFuture for ApiResponse with
    * Fallbacks.NULL_RESULT, then a TransformFuture applying ResultTransformer, with a FutureLogger
    * attached last. Each stage listens to the one before through the executor, so the returned
    * future completes after the transform.
    */
   @Override
   public Object get() {
      PurchaseDependencies dependencies = (PurchaseDependencies)this.delegate;
      TaskExecutor executor = (TaskExecutor)dependencies.executorProvider.get();
      // These getClass calls throw NullPointerException if a provider returns null.
      executor.getClass();
      ApiClientHolder holder = (ApiClientHolder)dependencies.clientProvider.get();
      holder.getClass();
      GoogleApiHandle api = holder.api;
      DelayedUpdate update = DelayedUpdate.create();
      update.callback = new Writer2(api, 10);
      update.target = new ApiFeature[]{PurchaseFlags.DEFAULT_FEATURE};
      update.pending = false;
      ListenableResult call = ApiClientHolder.toFuture(api.doCall(0, update.build()));
      Class<ApiResponse> responseType = ApiResponse.class;
      Fallbacks fallback = Fallbacks.NULL_RESULT;
      CatchingFuture catching = new CatchingFuture(call, responseType, fallback);
      call.addListener(catching, TypeUtils.propagating(executor, catching));
      ResultTransformer transformer = new ResultTransformer(dependencies, 1);
      // reading the field makes sure the future base class is initialised
      int marker = TransformFutureBase.marker;
      TransformFuture transformed = new TransformFuture(catching, transformer);
      catching.addListener(transformed, TypeUtils.propagating(executor, transformed));
      transformed.addListener(new FutureLogger(transformed, 4), executor);
      return transformed;
   }

   // throws a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
