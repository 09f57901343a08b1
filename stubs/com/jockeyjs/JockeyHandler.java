// Stand-in for JockeyJS's JockeyHandler (the library isn't served): what runs when the page sends an event.
package com.jockeyjs;

import java.util.Map;

public abstract class JockeyHandler {

    /** Runs on the main thread with the event's payload (the page's JSON object; empty when none). */
    protected abstract void doPerform(Map<Object, Object> payload);
}
