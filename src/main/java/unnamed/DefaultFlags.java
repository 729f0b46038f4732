/*
 * Abstract base supplying a DEFAULT_FLAGS constant of zero for subclasses.
 */
package unnamed;

public abstract class DefaultFlags extends FlagsBase {
      public static final int DEFAULT_FLAGS;

      static {
         DEFAULT_FLAGS = 0;
      }

      public DefaultFlags() {
      }
   }
