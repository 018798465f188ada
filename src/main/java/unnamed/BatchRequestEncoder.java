/*
 * Writes a batch request into an encoder context as two named fields, its file list under "files"
 * and its orgId under "orgId", using the shared INSTANCE and the two static descriptors.
 */
package unnamed;

import java.util.List;

public final class BatchRequestEncoder implements ObjectEncoder {
    public static final BatchRequestEncoder INSTANCE = new BatchRequestEncoder();
    public static final FieldDescriptor FILES_KEY = FieldDescriptor.of("files");
    public static final FieldDescriptor ORG_ID_KEY = FieldDescriptor.of("orgId");

    @Override
    public final void encode(Object obj, Object obj2) {
        BatchRequest batchRequest = (BatchRequest) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        // The request must be a BatchRequestImpl, since any other BatchRequest fails this cast
        // with ClassCastException.
        List files = ((BatchRequestImpl) batchRequest).files;
        objectEncoderContext.add(FILES_KEY, files);
        String orgId = ((BatchRequestImpl) batchRequest).orgId;
        objectEncoderContext.add(ORG_ID_KEY, orgId);
    }
}
