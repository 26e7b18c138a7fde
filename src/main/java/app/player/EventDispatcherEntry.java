/*
 * Holds a listener together with a Handler, both fixed at construction.
 */
package app.player;

import android.os.Handler;

public final class EventDispatcherEntry {

   public final Handler handler;

   public final EventListener listener;

   public EventDispatcherEntry(Handler handler, EventListener listener) {
      this.handler = handler;
      this.listener = listener;
   }
}
