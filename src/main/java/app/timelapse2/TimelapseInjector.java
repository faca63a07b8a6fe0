/*
 * HiltTimelapseFragment casts its generated component to this to inject TimelapseModeFragment.
 */
package app.timelapse2;

public interface TimelapseInjector {
    void inject(TimelapseModeFragment fragment);
}
