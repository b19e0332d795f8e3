/*
 * Replacement for the listener of the video transcoder library the app uses (not served here),
 * under the obfuscated names the app uses: a(progress) with 0..1 or -1 when unknown, a() done,
 * b() cancelled, a(exception) failed. Called on the main thread.
 */
package net.a.a;

public interface g {
    void a(double progress);

    void a();

    void b();

    void a(Exception exception);
}
