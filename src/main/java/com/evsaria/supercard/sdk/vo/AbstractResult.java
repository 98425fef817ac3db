/*
 * Lombok @Data generates getters, setters, equals, hashCode and toString for code and message, and
 * every result subclass inherits them.
 */
package com.evsaria.supercard.sdk.vo;

import lombok.Data;

/**
 * Common part of the results the SDK hands back: code "0" is success, "401" no session, any other
 * code comes from the server or the transport, with its message.
 */
@Data
public abstract class AbstractResult {

    private String code;

    private String message;
}
