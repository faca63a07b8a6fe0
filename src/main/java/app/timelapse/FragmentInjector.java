/*
 * Declares the single injection hook that a component uses to fill a TimelapseModeFragment.
 */
package app.timelapse;

public interface FragmentInjector {
    void inject2(TimelapseModeFragment timelapseModeFragment);
}
