/*
 * Keeps one session id for the whole process behind an eagerly built singleton; each method is
 * synchronized, so any thread may start, end or read the session.
 */
package com.caldevan.usagestats;

import java.util.UUID;

/**
 * Holds the id of the current session, sent with each event as "opid". A session begins at
 * startSession, or with the first event after endSession.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();
    private String sessionId;

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized void startSession() {
        // A new random UUID on every call, so calling startSession again replaces the running
        // session.
        sessionId = UUID.randomUUID().toString();
    }

    public synchronized void endSession() {
        sessionId = null;
    }

    public synchronized String getSessionId() {
        if (sessionId == null) {
            startSession();
        }
        return sessionId;
    }
}
