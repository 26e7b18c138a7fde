/*
 * Serves the single sample held by its owning RetryTask: the format is handed out first, the
 * sample bytes once loading has finished, and then only the end state. The owner's format is
 * announced to its event dispatcher once, on the first read or skip.
 */
package app.player;

public final class SilenceSampleStream implements SampleSource {

   public final RetryTask owner;

   public boolean formatNotified;

   // 0: format not sent yet, 1: format sent, 2: end of stream
   public int streamState = 0;

   public SilenceSampleStream(RetryTask owner) {
      this.owner = owner;
   }

   public final void maybeNotifyFormat() {
      if (!this.formatNotified) {
         RetryTask task = this.owner;
         task.eventDispatcher.notifyFormatChanged(t6.o_2.i(task.format.L), task.format, 0, null, 0L);
         this.formatNotified = true;
      }
   }

   @Override
   public final void checkError() {
      RetryTask task = this.owner;
      if (!task.suppressErrors) {
         task.loader.checkError();
      }
   }

   @Override
   public final boolean isReady() {
      return this.owner.loadingFinished;
   }

   @Override
   public final int readData(e4.a0_2 formatHolder, w4.f_2 buffer, int flags) {
      maybeNotifyFormat();
      RetryTask task = this.owner;
      boolean finished = task.loadingFinished;
      // A finished load with no data jumps straight to the end state.
      if (finished && task.sampleData == null) {
         this.streamState = 2;
      }
      int state = this.streamState;
      if (state == 2) {
         buffer.e(4);
         return -4;
      }
      // With flag bit 2 clear and the format already sent, the sample is served; before loading
      // finishes, the read returns -3 and the state is unchanged.
      if ((flags & 2) == 0 && state != 0) {
         if (!finished) {
            return -3;
         }
         task.sampleData.getClass();
         buffer.e(1);
         buffer.F = 0L;
         // Bit 4 skips copying the bytes, and bit 1 keeps the state so the same sample can be read
         // again.
         if ((flags & 4) == 0) {
            buffer.p(task.sampleSize);
            buffer.B.put(task.sampleData, 0, task.sampleSize);
         }
         if ((flags & 1) == 0) {
            this.streamState = 2;
         }
         return -4;
      }
      formatHolder.b = task.format;
      this.streamState = 1;
      return -5;
   }

   @Override
   public final int skipData(long positionUs) {
      maybeNotifyFormat();
      // Any positive skip moves to the end state and reports one skipped sample; zero, negative or
      // repeated skips report none.
      if (positionUs <= 0 || this.streamState == 2) {
         return 0;
      }
      this.streamState = 2;
      return 1;
   }
}
