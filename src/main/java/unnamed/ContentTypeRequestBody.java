/*
 * An OkHttp request body that reports its own media type. The length and the body bytes come
 * unchanged from the wrapped body, so only the Content-Type differs from the delegate.
 */
package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public final class ContentTypeRequestBody extends RequestBody {
   public final MediaType contentType;
   public final RequestBody delegate;

   public ContentTypeRequestBody(RequestBody delegate, MediaType contentType) {
      this.delegate = delegate;
      this.contentType = contentType;
   }

   @Override 
   public final long contentLength() throws IOException {
      return this.delegate.contentLength();
   }

   @Override 
   public final MediaType contentType() {
      return this.contentType;
   }

   @Override 
   public final void writeTo(BufferedSink sink) throws IOException {
      // Writing is passed straight through, so the bytes sent are exactly those of the wrapped
      // body.
      this.delegate.writeTo(sink);
   }
}
