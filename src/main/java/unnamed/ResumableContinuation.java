/*
 * Continuation frame for a suspending step run by NumberUtil.resumeStep. Its fields keep the
 * step's saved locals and a label. invokeSuspend stores the result, sets the high bit of label,
 * and re-enters resumeStep with this frame.
 */
package unnamed;

public final class ResumableContinuation extends ContinuationImpl {
      public int label;
      public Object result;
      public HandlerWrapper stepper;
      public boolean suspended;
      public PlaybackContext context;
      public CallFrame parentCall;

      @Override
      public final Object invokeSuspend(Object result) {
         this.result = result;
         // Setting the sign bit keeps the lower bits of label intact.
         this.label |= Integer.MIN_VALUE;
         return NumberUtil.resumeStep(null, null, false, this);
      }

      public ResumableContinuation(Continuation completion) {
         super(completion);
      }
   }
