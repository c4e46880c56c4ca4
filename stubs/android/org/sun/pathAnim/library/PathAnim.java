package org.sun.pathAnim.library;

import android.graphics.Path;

/**
 * Replacement for the PathAnim library's animation description: a path (copied, so the caller may
 * reuse its Path) and a duration in ms.
 */
public class PathAnim {

    final Path path;
    long duration = 300;

    private PathAnim(Path path) {
        this.path = new Path(path);
    }

    public static PathAnim create(Path path) {
        return new PathAnim(path);
    }

    public PathAnim setDuration(long duration) {
        this.duration = duration;
        return this;
    }
}
