/*
 * Describes exactly one period inside exactly one window, both identified through the shared UID
 * object. The constructors fix durations and offsets. h and p copy these into the period and
 * window objects the caller passes in, and p also moves the default position of dynamic windows by
 * the requested projection.
 */
package app.player;

import android.net.Uri;

import s4.c2_2;
import s4.d2_2;
import s4.e2_2;

public final class SinglePeriodTimeline extends e2_2 {

   /**
    * One shared object serves as uid for the only period; b matches this instance only.
    */
   public static final Object UID = new Object();

   public final long presentationStartTimeMs;

   public final long windowStartTimeMs;

   public final long periodDurationUs;

   public final long windowDurationUs;

   public final long windowPositionInPeriodUs;

   public final long defaultPositionUs;

   public final boolean isSeekable;

   public final boolean isDynamic;

   public final boolean suppressPositionProjection;

   public final Object manifest;

   public final s4.s0_2 mediaItem;

   public final s4.n0_2 liveConfiguration;

   static {
      s4.j0_2 builder = new s4.j0_2();
      builder.a = "SinglePeriodTimeline";
      builder.b = Uri.EMPTY;
      builder.a();
   }

   /**
    * Period and window both get durationUs and sit at offset 0; the window is not dynamic and has
    * no manifest.
    */
   public SinglePeriodTimeline(long durationUs, boolean isSeekable, boolean useLiveConfiguration, s4.s0_2 mediaItem) {
      this(durationUs, durationUs, 0L, 0L, isSeekable, false, useLiveConfiguration, null, mediaItem);
   }

   @Override
   public final int b(Object obj) {
      // Only UID maps to index 0; any other object gives -1.
      return UID.equals(obj) ? 0 : -1;
   }

   @Override
   public final c2_2 h(int periodIndex, c2_2 period, boolean setIds) {
      m9.i_2.l(periodIndex, 1);
      Object uid = setIds ? UID : null;
      period.getClass();
      // The offset passed is the negative of the window position, so a window starting 3 s into
      // the period passes -3000000.
      period.k(null, uid, 0, this.periodDurationUs, -this.windowPositionInPeriodUs, w5.b_2.G, false);
      return period;
   }

   @Override
   public final int j() {
      return 1;
   }

   @Override
   public final Object n(int periodIndex) {
      m9.i_2.l(periodIndex, 1);
      return UID;
   }

   @Override
   public final d2_2 p(int windowIndex, d2_2 window, long positionProjectionUs) {
      m9.i_2.l(windowIndex, 1);
      long position = this.defaultPositionUs;
      boolean dynamic = this.isDynamic;
      // a dynamic window moves its default position forward unless projection is suppressed
      if (dynamic && !this.suppressPositionProjection && positionProjectionUs != 0) {
         long duration = this.windowDurationUs;
         // When the window duration is -9223372036854775807, the projected position takes that
         // same value.
         if (duration == -9223372036854775807L) {
            position = -9223372036854775807L;
         } else {
            // For a default of 2000000, a projection of 500000 and a window duration of 10000000,
            // the result is 2500000; a projection of 9000000 gives 11000000, which exceeds the
            // duration and so becomes -9223372036854775807.
            position += positionProjectionUs;
            if (position > duration) {
               position = -9223372036854775807L;
            }
         }
      }
      window.b(d2_2.R, this.mediaItem, this.manifest, this.presentationStartTimeMs, this.windowStartTimeMs, -9223372036854775807L, this.isSeekable, dynamic, this.liveConfiguration, position, this.windowDurationUs, 0, 0, this.windowPositionInPeriodUs);
      return window;
   }

   @Override
   public final int q() {
      return 1;
   }

   public SinglePeriodTimeline(long periodDurationUs, long windowDurationUs, long windowPositionInPeriodUs, long defaultPositionUs, boolean isSeekable, boolean isDynamic, boolean useLiveConfiguration, f6.c_2 manifest, s4.s0_2 mediaItem) {
      // Both start times are set to -9223372036854775807, and projection is not suppressed; the
      // live configuration comes from mediaItem.c only when useLiveConfiguration is true.
      this(-9223372036854775807L, -9223372036854775807L, periodDurationUs, windowDurationUs, windowPositionInPeriodUs, defaultPositionUs, isSeekable, isDynamic, false, manifest, mediaItem, useLiveConfiguration ? mediaItem.c : null);
   }

   public SinglePeriodTimeline(long presentationStartTimeMs, long windowStartTimeMs, long periodDurationUs, long windowDurationUs, long windowPositionInPeriodUs, long defaultPositionUs, boolean isSeekable, boolean isDynamic, boolean suppressPositionProjection, Object manifest, s4.s0_2 mediaItem, s4.n0_2 liveConfiguration) {
      this.presentationStartTimeMs = presentationStartTimeMs;
      this.windowStartTimeMs = windowStartTimeMs;
      this.periodDurationUs = periodDurationUs;
      this.windowDurationUs = windowDurationUs;
      this.windowPositionInPeriodUs = windowPositionInPeriodUs;
      this.defaultPositionUs = defaultPositionUs;
      this.isSeekable = isSeekable;
      this.isDynamic = isDynamic;
      this.suppressPositionProjection = suppressPositionProjection;
      this.manifest = manifest;
      // getClass() throws NullPointerException for a null mediaItem, so a timeline never holds a
      // null item.
      mediaItem.getClass();
      this.mediaItem = mediaItem;
      this.liveConfiguration = liveConfiguration;
   }
}
