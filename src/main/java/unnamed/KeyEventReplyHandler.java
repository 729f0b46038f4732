/*
 * Turns the framework's binary reply to a key event into a handled flag for the sink. A nonzero
 * first byte means true. A null reply is logged and gives false, and so does an empty buffer.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

public final class KeyEventReplyHandler implements BinaryReply {
      public final KeyEventSink handler;

      public KeyEventReplyHandler(KeyEventSink event) {
         this.handler = event;
      }

      @Override
      public final void reply(ByteBuffer data) {
         Boolean value = Boolean.FALSE;
         if (data != null) {
            // Rewinding makes the read start at position 0, wherever the reply's position was
            // left.
            data.rewind();
            if (data.capacity() != 0) {
               value = data.get() != 0;
            }
         } else {
            Log.w("KeyEmbedderResponder", "A null reply was received when sending a key event to the framework.");
         }

         KeyEventSink keyEventSink = this.handler;
         keyEventSink.onKeyHandled(value);
      }
   }
