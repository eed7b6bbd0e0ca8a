/*
 * Message codes for ensure, release and state, and the field keys for session, kind, port and
 * text.
 */
package com.elnelor.ulovebb.acceleration;

final class AccelerationProtocol {
    static final int ENSURE = 1;
    static final int RELEASE = 2;
    static final int STATE = 3;
    static final String SESSION = "session";
    static final String KIND = "kind";
    static final String PORT = "port";
    static final String TEXT = "text";

    private AccelerationProtocol() {}
}
