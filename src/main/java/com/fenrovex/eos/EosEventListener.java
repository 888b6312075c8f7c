/*
 * Declares a listener that receives an event type, a source object and the CoreEvent itself.
 */
package com.fenrovex.eos;

import java.util.EventListener;

public interface EosEventListener extends EventListener {
    void onEvent(CoreEvent.EventType eventType, Object obj, CoreEvent coreEvent);
}
