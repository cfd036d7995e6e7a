/*
 * Picks a stored location profile from the device's Wi-Fi state and applies its ringtones,
 * volumes, ringer and vibration modes, wallpaper and quiet-time schedule. checkWifi reads the
 * default shared preferences and may show a warning screen when Wi-Fi is off. It then matches the
 * connected network name against the location network table, falling back to location 1 when there
 * is no enabled match or no Wi-Fi connection. applySettings changes the device, saves the location
 * name as "activeLocation" and sets an alarm for the next quiet-time change. checkWifi compares
 * against that saved name to skip repeat work unless forced.
 */
package com.rendavel.apps.smartfy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.rendavel.apps.smartfy.activities.SmartfyActivity;
import com.rendavel.apps.smartfy.activities.SmartfyWarningActivity;
import com.rendavel.apps.smartfy.helpers.Debug;
import com.rendavel.apps.smartfy.receivers.SmartfyQuietStateHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Smartfy {


    /**
     * Returns at once when "app_enabled" is false (it defaults to true). When force is true, the
     * chosen location is applied even if its name equals the saved active location.
     */
    public static void checkWifi(final Context context, Boolean force) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("app_enabled", true)) {
            // Read once at the start; applySettings overwrites it, so later calls compare against
            // the newest applied location.
            String activeLocation = prefs.getString("activeLocation", "");

            WifiManager wfManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // hasCheckedWiFi makes the warning show once per Wi-Fi-off period. It is cleared below
            // once Wi-Fi is on again, so the next time Wi-Fi goes off the warning shows again.
            if (!wfManager.isWifiEnabled() && !prefs.getBoolean("hasCheckedWiFi", false)) {
                //Open wifi enable dialog
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("hasCheckedWiFi", true);
                editor.apply();

                // The flag above is set even when the warning is switched off, so the check runs
                // only once per Wi-Fi-off period either way.
                if (prefs.getBoolean("wifi_disable_confirmation", true)) {
                    Intent preferenceIntent = new Intent(context, SmartfyWarningActivity.class);
                    // The context passed in need not be an Activity, and starting an activity from
                    // outside one requires a new task.
                    preferenceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(preferenceIntent);
                }
            } else if (wfManager.isWifiEnabled() && prefs.getBoolean("hasCheckedWiFi", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("hasCheckedWiFi", false);
                editor.apply();
            }

            // While Wi-Fi is disabled or disabling nothing is applied, and the current settings
            // stay as they are.
            switch (wfManager.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLED:
                case WifiManager.WIFI_STATE_DISABLING:
                    break;

                default:
                    // This is reached in the enabled, enabling or unknown states. If
                    // "default_on_wifi_off" is false and Wi-Fi is not yet enabled, nothing is
                    // applied. Otherwise the lack of a Wi-Fi connection leads to the fallback to
                    // location 1 below.
                    if (prefs.getBoolean("default_on_wifi_off", true) || wfManager.isWifiEnabled()) {
                        ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo nwInfo = connMan.getActiveNetworkInfo();
                        // The active network must be Wi-Fi and fully connected. A connecting or
                        // other network type takes the else branch and uses location 1.
                        if (nwInfo != null && nwInfo.getType() == ConnectivityManager.TYPE_WIFI && nwInfo.getDetailedState().equals(NetworkInfo.DetailedState.CONNECTED)) {

                            WifiInfo wfInfo = wfManager.getConnectionInfo();
                            // The SSID can come back wrapped in double quotes; when it starts with
                            // one, the first and last characters are removed. For example,
                            // "\"Home\"" becomes "Home" before the lookup.
                            String activeNetwork = wfInfo.getSSID();
                            if (activeNetwork.substring(0, 1).equals("\"")) {
                                activeNetwork = activeNetwork.substring(1, activeNetwork.length() - 1);
                            }

                            // Single quotes are doubled so the SSID stays inside the SQL string
                            // literal. It is compared whole, ignoring case.
                            SmartfyLocationNetwork ln = new SmartfyLocationNetwork(context, "SELECT * FROM {table} WHERE essid = '" + activeNetwork.replace("'", "''") + "' COLLATE NOCASE");
                            SmartfyLocation l;
                            // A network row for this SSID was found. Its location reference loads
                            // the profile that may be applied.
                            if (ln.hasLoaded()) {
                                l = new SmartfyLocation(context, ln.getLocation());

                                // If that profile does not load, nothing is applied and the switch
                                // ends at the break below.
                                if (l.hasLoaded()) {
                                    if (l.isEnabled()) {
                                        // Stops here when this location is already the active one
                                        // and no force was asked for. The break leaves the switch,
                                        // so applySettings is skipped.
                                        if (l.getLocationName().equals(activeLocation) && !force) {
                                            break;
                                        }

                                        applySettings(context, l);
                                    } else {
                                        // The matched location is switched off, so location 1 is
                                        // used instead. It follows the same rules: it must load
                                        // and be enabled, and is applied only if it is not already
                                        // active or force is set.
                                        l = new SmartfyLocation(context, 1);
                                        if (l.hasLoaded()) {
                                            if (l.isEnabled()) {
                                                if (!l.getLocationName().equals(activeLocation) || force) {
                                                    applySettings(context, l);
                                                }
                                            }
                                        }
                                    }
                                }

                                break;
                            } else {
                                // No network row matches this SSID, so location 1 is the fallback.
                                l = new SmartfyLocation(context, 1);
                                if (l.hasLoaded()) {
                                    if (l.isEnabled()) {
                                        if (!l.getLocationName().equals(activeLocation) || force) {
                                            applySettings(context, l);
                                        }
                                    }
                                }
                                break;
                            }
                        } else {
                            // Not connected to Wi-Fi, so location 1 is the fallback.
                            SmartfyLocation l = new SmartfyLocation(context, 1);
                            if (l.hasLoaded()) {
                                if (l.isEnabled()) {
                                    if (!l.getLocationName().equals(activeLocation) || force) {
                                        applySettings(context, l);
                                    }
                                }
                            }
                            break;
                        }
                    }
            }
        }
    }

    /**
     * Turns a percentage into a step on the stream's own scale using integer division. For
     * example, a maximum of 7 at 50 gives 7 * 50 / 100 = 3, and 100 gives the maximum. Flags 0
     * means no volume UI is shown.
     */
    public static void setVolume(AudioManager am, Integer stream, Integer intensity) {
        Integer maxVolume = am.getStreamMaxVolume(stream);
        am.setStreamVolume(stream, (maxVolume * intensity / 100), 0);
    }

    /**
     * Runs in this order: default sounds, then volumes and ringer mode, wallpaper, saving the
     * active name, refreshing the screen, and finally rescheduling the quiet-time alarm. quietTime
     * is read once, so the sound, wallpaper and alarm steps all agree on the same state.
     */
    public static void applySettings(Context context, SmartfyLocation l) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        Boolean quietTime = l.isInQuietTime();

        // Each default sound is replaced only when the location has one set. Otherwise the
        // system's current choice is kept.
        if (l.hasRingtone()) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.parse(l.getRingtone()));
        }
        if (l.hasNotificationSound()) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, Uri.parse(l.getNotificationSound()));
        }
        if (l.hasAlarmSound()) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, Uri.parse(l.getAlarmSound()));
        }

        // During quiet time, media and alarm volumes are left alone. The notification stream is
        // only muted when the location asks for it.
        if (quietTime) {
            if (l.getQuietNotification()) {
                setVolume(am, AudioManager.STREAM_NOTIFICATION, 0);
            }

            if (l.getQuietRinger()) {
                // In quiet vibration, 1 means vibrate, 2 means silent with vibration off, and any
                // other value falls to the last branch.
                if (l.getQuietVibration() == 1) {
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                } else if (l.getQuietVibration() == 2) {
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                } else {
                    // With a quiet vibration value other than 1 or 2, the ringer stays in vibrate
                    // if it already is, and otherwise goes silent.
                    if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } else {
                        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                }

            } else {
                // A ringer volume of -1 means keep the current one. It is read before the mode
                // change and written back after it, so switching modes does not leave it changed.
                // A vibration value other than 1 or 2 leaves the mode as it is.
                if (l.getRingerVolume() == -1) {
                    Integer currentRingerVolume = am.getStreamVolume(AudioManager.STREAM_RING);

                    if (l.getQuietVibration() == 1) {
                        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                    } else if (l.getQuietVibration() == 2) {
                        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                    }

                    am.setStreamVolume(AudioManager.STREAM_RING, currentRingerVolume, 0);
                } else if (l.getRingerVolume() > 0) {
                    if (l.getQuietVibration() == 1) {
                        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                    } else if (l.getQuietVibration() == 2) {
                        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                    }

                    setVolume(am, AudioManager.STREAM_RING, l.getRingerVolume());
                } else {
                    if (l.getQuietVibration() == 1) {
                        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                    } else if (l.getQuietVibration() == 2) {
                        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                        am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                    }
                }
            }
        } else {
            // Outside quiet time, notification, media and alarm volumes each follow the same rule.
            // A value of 0 or more is used as their own percentage. A value of -1 copies the
            // ringer percentage when that is 0 or more. For example, notification -1 with ringer
            // 60 sets notification to 60% of its maximum. Any other value leaves the stream
            // untouched.
            if (l.getNotificationVolume() >= 0) {
                setVolume(am, AudioManager.STREAM_NOTIFICATION, l.getNotificationVolume());
            } else if (l.getNotificationVolume() == -1 && l.getRingerVolume() >= 0) {
                setVolume(am, AudioManager.STREAM_NOTIFICATION, l.getRingerVolume());
            }

            if (l.getMediaVolume() >= 0) {
                setVolume(am, AudioManager.STREAM_MUSIC, l.getMediaVolume());
            } else if (l.getMediaVolume() == -1 && l.getRingerVolume() >= 0) {
                setVolume(am, AudioManager.STREAM_MUSIC, l.getRingerVolume());
            }

            if (l.getAlarmVolume() >= 0) {
                setVolume(am, AudioManager.STREAM_ALARM, l.getAlarmVolume());
            } else if (l.getAlarmVolume() == -1 && l.getRingerVolume() >= 0) {
                setVolume(am, AudioManager.STREAM_ALARM, l.getRingerVolume());
            }

            // Uses the same three ringer-volume cases as the quiet branch, but with the normal
            // vibration value instead of the quiet one.
            if (l.getRingerVolume() == -1) {
                Integer currentRingerVolume = am.getStreamVolume(AudioManager.STREAM_RING);

                if (l.getVibration() == 1) {
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                } else if (l.getVibration() == 2) {
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                }

                am.setStreamVolume(AudioManager.STREAM_RING, currentRingerVolume, 0);
            } else if (l.getRingerVolume() > 0) {
                if (l.getVibration() == 1) {
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                } else if (l.getVibration() == 2) {
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                }

                setVolume(am, AudioManager.STREAM_RING, l.getRingerVolume());
            } else {
                if (l.getVibration() == 1) {
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                } else if (l.getVibration() == 2) {
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                    am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                }
            }
        }

        String backgroundURI;
        // The quiet wallpaper is used only during quiet time and only when it is set. If the
        // chosen value is empty, the wallpaper is not changed.
        if (quietTime && l.getQuietWallpaper().length() > 0) {
            backgroundURI = l.getQuietWallpaper();
        } else {
            backgroundURI = l.getWallpaper();
        }

        if (backgroundURI.length() > 0) {
            // The value is opened as a file path, not a content URI. The stream closes on exit,
            // and read errors are logged rather than thrown, so the steps after this still run.
            try (FileInputStream fileInputStream = new FileInputStream(backgroundURI)) {
                WallpaperManager myWallpaperManager
                        = WallpaperManager.getInstance(context);
                myWallpaperManager.setStream(fileInputStream);
            } catch (FileNotFoundException e) {
                Debug.log("Could not find file", e);
            } catch (IOException e) {
                Debug.log("Could not read file", e);
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, unlike the apply calls in checkWifi, so the saved name is
        // in storage when this method returns.
        prefs.edit().putString("activeLocation", l.getLocationName()).commit();

        Debug.log("SF: new location: " + l.getLocationName());

        // Refreshes the screen only when a static activity instance is set.
        if (SmartfyActivity.instance != null) {
            SmartfyActivity.instance.updateView();
        }

        Intent intent = new Intent(context, SmartfyQuietStateHandler.class);
        // The same target class, request code 0 and flags are used below, so this cancel matches
        // any switch scheduled by an earlier call. At most one quiet-time switch is pending at a
        // time.
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);

        // With no quiet start time, no alarm is set. The cancel above also means none stays
        // pending.
        if (l.getQuietStartTime().length() > 0) {
            // Schedule the next switch into or out of quiet time
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(System.currentTimeMillis());
            // Times are split on ":" into hour and minute, so both the start and end values are
            // expected as "H:M" strings.
            String[] startTime = l.getQuietStartTime().split(":");
            String[] endTime = l.getQuietEndTime().split(":");

            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));

            // In quiet time the next change is the end, otherwise the start. The time is placed on
            // today's date with seconds and milliseconds cleared.
            if (quietTime) {
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(endTime[0]));
                calendar.set(Calendar.MINUTE, Integer.valueOf(endTime[1]));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(startTime[0]));
                calendar.set(Calendar.MINUTE, Integer.valueOf(startTime[1]));
            }

            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.MONTH, cal.get(Calendar.MONTH));

            // A time already past today moves to tomorrow. For example, at 23:00 in quiet time
            // with the end at 7:00, today's 7:00 is earlier, so the alarm is set for 7:00
            // tomorrow.
            if (calendar.before(cal)) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            Intent i = new Intent(context, SmartfyQuietStateHandler.class);
            // This uses the same target, request code and flags as pintent, so the next call's
            // cancel removes this alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

            // RTC_WAKEUP fires at wall-clock time and wakes the device, so the quiet-time change
            // is applied even when the device is asleep.
            alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
    }
}
