// Stand-in for the desugar runtime's ThrowableExtension (a build tool's helper class): prints the
// stack trace as Throwable does.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
