/*
 * Wraps another sample source and cuts its output at the clipping period's bounds, reporting -3
 * for reads and skips while that period has a pending discontinuity. readData rewrites formats to
 * match a clipped start or end. Once a sample reaches endUs, it ends the stream and answers every
 * later read the same way, tracked by sentEndOfStream.
 */
package app.player;

public final class ClippingSampleStream implements SampleSource {

   public final SampleSource childStream;

   public final StorageLocator clipping;

   /**
    * Set once the end bound is hit; nothing here resets it, so the stream stays ended.
    */
   public boolean sentEndOfStream;

   public ClippingSampleStream(StorageLocator clippingMediaPeriod, SampleSource childStream) {
      this.clipping = clippingMediaPeriod;
      this.childStream = childStream;
   }

   @Override
   public final void checkError() {
      this.childStream.checkError();
   }

   @Override
   public final boolean isReady() {
      return !this.clipping.hasPendingDiscontinuity() && this.childStream.isReady();
   }

   @Override
   public final int readData(e4.a0_2 formatHolder, w4.f_2 buffer, int flags) {
      StorageLocator clippingMediaPeriod = this.clipping;
      if (clippingMediaPeriod.hasPendingDiscontinuity()) {
         return -3;
      }
      if (this.sentEndOfStream) {
         buffer.n(4);
         return -4;
      }
      long bufferedPositionUs = clippingMediaPeriod.getBufferedPositionUs();
      int result = this.childStream.readData(formatHolder, buffer, flags);
      if (result == -5) {
         // a clipped start or end drops the format's encoder delay or padding
         s4.f0_2 format = (s4.f0_2) formatHolder.b;
         format.getClass();
         int encoderDelay = format.b0;
         int encoderPadding = format.c0;
         if (encoderDelay != 0 || encoderPadding != 0) {
            // A start clip other than zero drops the leading delay, so it becomes 0; for startUs
            // of zero the original delay is kept.
            int newDelay = clippingMediaPeriod.startUs != 0 ? 0 : encoderDelay;
            if (clippingMediaPeriod.endUs != Long.MIN_VALUE) {
               encoderPadding = 0;
            }
            s4.e0_2 builder = format.a();
            builder.A = newDelay;
            builder.B = encoderPadding;
            formatHolder.b = builder.a();
         }
         return -5;
      }
      long endUs = clippingMediaPeriod.endUs;
      // The stream ends either when a read sample has buffer.F at or past endUs, or when nothing
      // was read, the buffered position was Long.MIN_VALUE and buffer.E is false.
      if (endUs != Long.MIN_VALUE && ((result == -4 && buffer.F >= endUs) || (result == -3 && bufferedPositionUs == Long.MIN_VALUE && !buffer.E))) {
         buffer.f();
         buffer.n(4);
         this.sentEndOfStream = true;
         return -4;
      }
      return result;
   }

   @Override
   public final int skipData(long positionUs) {
      if (this.clipping.hasPendingDiscontinuity()) {
         return -3;
      }
      return this.childStream.skipData(positionUs);
   }
}
