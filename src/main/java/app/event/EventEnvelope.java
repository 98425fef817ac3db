/*
 * Immutable wrapper around one messaging client event, built through a mutable Builder and turned
 * into bytes by the library's protobuf encoder.
 */
package app.event;

import com.google.firebase.messaging.ProtoEncoderDoNotUse;

import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class EventEnvelope {
    /**
     * Built with no event set, so EMPTY.event is null.
     */
    public static final EventEnvelope EMPTY = EventEnvelope.newBuilder().build();
    public final MessagingClientEvent event;

    public EventEnvelope(MessagingClientEvent event) {
        this.event = event;
    }

    public static EventEnvelope.Builder newBuilder() {
        return new EventEnvelope.Builder();
    }

    public MessagingClientEvent getEvent() {
        return this.event;
    }

    public byte[] toBytes() {
        // Passes the whole envelope, not just the event, to the encoder.
        return ProtoEncoderDoNotUse.encode(this);
    }

     public static final class Builder {
        public MessagingClientEvent event = null;

        public Builder() {
        }

        public EventEnvelope build() {
            return new EventEnvelope(this.event);
        }

        /**
         * Returns the builder so that calls can be chained before build.
         */
        public EventEnvelope.Builder setEvent(MessagingClientEvent event) {
            this.event = event;
            return this;
        }
    }
}
