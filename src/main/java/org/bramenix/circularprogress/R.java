package org.bramenix.circularprogress;

public final class R {
    public static final class array {
        public static final int circular_default_color_sequence = 2131492867;
    }
    public static final class attr {
        /** ms
             */
            public static final int angleAnimationDurationMillis = 2130772174;
            /** The width of ring
             */
            public static final int borderWidth = 2130772171;
            /** The color in order to show in turn.
             */
            public static final int colorSequence = 2130772172;
            public static final int minSweepAngle = 2130772175;
            /** ms
             */
            public static final int sweepAnimationDurationMillis = 2130772173;
    }
    public static final class color {
        public static final int circular_blue = 2131558425;
        public static final int circular_green = 2131558426;
        public static final int circular_red = 2131558427;
        public static final int circular_yellow = 2131558428;
    }
    public static final class dimen {
        /**  Default border width. Dimension resource 
         */
        public static final int circular_default_border_width = 2131296335;
    }
    public static final class integer {
        public static final int circular_default_angleAnimationDurationMillis = 2131427332;
        public static final int circular_default_miniSweepAngle = 2131427333;
        public static final int circular_default_sweepAnimationDuration = 2131427334;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircularProgressView.
             */
            public static final int[] CircularProgressView = {
                0x7f0100cb, 0x7f0100cc, 0x7f0100cd, 0x7f0100ce,
                0x7f0100cf
            };
            /**
              <p>This symbol is the offset where the {@link org.bramenix.circularprogress.R.attr#angleAnimationDurationMillis}
              attribute's value can be found in the {@link #CircularProgressView} array.
              */
            public static final int CircularProgressView_angleAnimationDurationMillis = 3;
            /**
              <p>This symbol is the offset where the {@link org.bramenix.circularprogress.R.attr#borderWidth}
              attribute's value can be found in the {@link #CircularProgressView} array.
              */
            public static final int CircularProgressView_borderWidth = 0;
            /**
              <p>This symbol is the offset where the {@link org.bramenix.circularprogress.R.attr#colorSequence}
              attribute's value can be found in the {@link #CircularProgressView} array.
              */
            public static final int CircularProgressView_colorSequence = 1;
            /**
              <p>This symbol is the offset where the {@link org.bramenix.circularprogress.R.attr#minSweepAngle}
              attribute's value can be found in the {@link #CircularProgressView} array.
              */
            public static final int CircularProgressView_minSweepAngle = 4;
            /**
              <p>This symbol is the offset where the {@link org.bramenix.circularprogress.R.attr#sweepAnimationDurationMillis}
              attribute's value can be found in the {@link #CircularProgressView} array.
              */
            public static final int CircularProgressView_sweepAnimationDurationMillis = 2;
    }
}
