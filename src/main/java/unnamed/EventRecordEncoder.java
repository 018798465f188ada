/*
 * Writes an EventRecord into an encoder context as a numeric eventsDroppedCount field and a reason
 * field, through the shared INSTANCE.
 */
package unnamed;

import java.util.HashMap;

public final class EventRecordEncoder implements ObjectEncoder {
    public static final EventRecordEncoder INSTANCE = new EventRecordEncoder();
    public static final FieldDescriptor EVENTS_DROPPED_COUNT_KEY;
    public static final FieldDescriptor REASON_KEY;

    static {
        // Each descriptor carries an unmodifiable property map built from DroppedEvent, with
        // IntEncoder(1) for the count and IntEncoder(3) for the reason.
        HashMap map = MathUtils.propertyMap(DroppedEvent.class, new IntEncoder(1));
        EVENTS_DROPPED_COUNT_KEY = new FieldDescriptor(MathUtils.unmodifiable(map), "eventsDroppedCount");
        REASON_KEY = new FieldDescriptor(MathUtils.unmodifiable(MathUtils.propertyMap(DroppedEvent.class, new IntEncoder(3))), "reason");
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        EventRecord eventRecord = (EventRecord) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        objectEncoderContext.addNumber(EVENTS_DROPPED_COUNT_KEY, eventRecord.eventsDroppedCount);
        objectEncoderContext.add(REASON_KEY, eventRecord.reason);
    }
}
