/*
 * Abstract fragment component type, despite its name, that gathers the inject contracts of the
 * app's fragments and dialogs. It adds the fragment entry point for default view-model factories
 * and the builder entry point for views nested in fragments. It holds no members, so every method
 * comes from those interfaces. Each injector contributes its own inject method. A fragment or
 * dialog whose injector is not listed in the implements clause gets no inject method on this
 * component.
 */
package app.camera.settings;

import app.about.AboutFragmentInjector;
import app.account.AccountFragmentInjector;
import app.barcode.BarcodeFragmentInjector;
import app.battery.BatteryFragmentInjector;
import app.bracketing.BracketingFragmentInjector;
import app.bulb.BulbFragmentInjector;
import app.capture.CaptureFragmentInjector;
import app.connect.ConnectFragmentInjector;
import app.connect.DeviceListFragmentInjector;
import app.connect.PairingFragmentInjector;
import app.devices.DevicesFragmentInjector;
import app.dialogs.ConfirmDialogInjector;
import app.dialogs.InfoDialogInjector;
import app.export.ExportFragmentInjector;
import app.exposure.ExposureFragmentInjector;
import app.firmware.FirmwareFragmentInjector;
import app.focus.FocusFragmentInjector;
import app.gallery2.GalleryModeInjector;
import app.geotag.GeotagFragmentInjector;
import app.groups.GroupsFragmentInjector;
import app.help.HelpFragmentInjector;
import app.home.HomeFragmentInjector;
import app.intervals.IntervalFragmentInjector;
import app.location.LocationFragmentInjector;
import app.logs.LogsFragmentInjector;
import app.namelist.NameListFragmentInjector;
import app.notifications.NotificationsFragmentInjector;
import app.timelapse.FragmentInjector;
import app.privacy.PrivacyFragmentInjector;
import app.projects.ProjectsFragmentInjector;
import app.remote.RemoteFragmentInjector;
import app.scanner.ScannerFragmentInjector;
import app.search.SearchFragmentInjector;
import app.sessions.SessionsFragmentInjector;
import app.settings3.SettingsInjector;
import app.shutter.ShutterFragmentInjector;
import app.tagging.TaggingFragmentInjector;
import app.tags.AddTagInjector;
import app.timelapse2.TimelapseInjector;
import app.timer.TimerFragmentInjector;
import app.tutorial.TutorialFragmentInjector;
import app.welcome.WelcomeFragmentInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * One class implements all of these, so two injectors that declare a method with the same name and
 * parameter types but different return types cannot both be listed. Identical signatures merge
 * into a single method. Making a new fragment injectable through this component means adding its
 * injector to this clause.
 */
public abstract class ViewModelComponentBase implements ConnectFragmentInjector, DeviceListFragmentInjector, PairingFragmentInjector, HomeFragmentInjector, PrivacyFragmentInjector, CaptureFragmentInjector, ShutterFragmentInjector, SettingsInjector, ExposureFragmentInjector, BracketingFragmentInjector, BarcodeFragmentInjector, BulbFragmentInjector, FocusFragmentInjector, GeotagFragmentInjector, GalleryModeInjector, FragmentInjector, ProjectsFragmentInjector, NameListFragmentInjector, IntervalFragmentInjector, TimerFragmentInjector, FirmwareFragmentInjector, HelpFragmentInjector, TimelapseInjector, AboutFragmentInjector, AccountFragmentInjector, BatteryFragmentInjector, LocationFragmentInjector, NotificationsFragmentInjector, RemoteFragmentInjector, SessionsFragmentInjector, LogsFragmentInjector, DevicesFragmentInjector, TutorialFragmentInjector, ConfirmDialogInjector, InfoDialogInjector, ExportFragmentInjector, SearchFragmentInjector, ScannerFragmentInjector, GroupsFragmentInjector, AddTagInjector, TaggingFragmentInjector, WelcomeFragmentInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
}
