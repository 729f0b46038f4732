/*
 * Holds restoration state for the "flutter/restoration" method channel, which uses the standard
 * method codec. A RestorationHandler bound to this instance is registered on construction. The
 * fields hold the enable flag, the restoration data, the registered and restored flags, and a
 * pending result. encodeRestorationMap builds the map sent back with the data.
 */
package unnamed;

import java.util.HashMap;

public final class RestorationChannel {
      public final ChannelInvoker channel;
      public final boolean enabled;
      public boolean registered = false;
      public byte[] restorationData;
      public boolean restored = false;
      public MethodResult pendingData;

      public RestorationChannel(BinaryMessenger messenger, boolean isEnabled) {
         ChannelInvoker channel = new ChannelInvoker(
            messenger, "flutter/restoration", StandardMethodCodec.INSTANCE
         );
         this.channel = channel;
         this.enabled = isEnabled;
         // The handler is installed last, after channel and enabled are assigned, and receives
         // this instance.
         channel.setHandler(new RestorationHandler(1, this));
      }

      public static HashMap encodeRestorationMap(byte[] data) {
         HashMap map = new HashMap();
         // The map always reports enabled as true, whatever this object's enabled field holds.
         map.put("enabled", true);
         map.put("data", data);
         return map;
      }
   }
