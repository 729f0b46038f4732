/*
 * Interface exposing the shared DefaultOptions singleton as the DEFAULT constant.
 */
package unnamed;

public interface Defaults {
      DefaultOptions DEFAULT = DefaultOptions.INSTANCE;
   }
