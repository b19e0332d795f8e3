/*
 * Runs the service's ordered startup sequence as a delayed task and reports the result to a
 * StartupCallback. doRun calls the checks and loaders in a fixed order and re-tests the cancelled
 * flag before each one. A step fails by throwing StartupException with a numeric code, which doRun
 * passes to onStartupFailed; success ends in onStartupSucceeded. The steps share state through
 * fields: loadNativeLibraries fills networkConfigs and defaultNetworkConfigIndex, loadDirectory
 * uses them to build settings, and checkSimCard, getAutoConfUrl and initStack read settings later,
 * so the steps cannot be reordered freely. Most of initWithNetworkConfig copies user overrides
 * from SettingsStore into the chosen NetworkConfig before the stack starts.
 */
package com.oblafen.service.startup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import aa.com.summit.beam.utils.AvatarUtils;
import com.oblafen.service.ListenerRegistry;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.SettingsControllerBase;
import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.media.WaveAudio;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.meldevo.utils.permissions.V4BPermissionUtils;
import com.pelvatix.v4b.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.device.DeviceQuirks;
import oblafen.netconfig.NetworkConfig;
import oblafen.netconfig.NetworkConfigLoader;
import oblafen.netconfig.StackConfig;
import oblafen.utils.ClientVersion;

/**
 * Per-run state lives in non-final fields that doRun never resets, cancelled included. Once
 * cancel() has been called, any later doRun on the same instance skips every gated step and calls
 * neither callback method.
 */
public class StartupTask extends DelayedTask {
   /**
    * Build.DEVICE codenames accepted when StackConfig.isDeviceRestricted reports the configuration
    * as restricted. The comparison is exact and case-sensitive, and one entry comes from
    * DeviceQuirks.cpModel rather than from a literal.
    */
   private static final String[] supportedDevices = new String[]{"SCH-R920", "l0", "d2mtr", DeviceQuirks.cpModel, "arthur4g", "SCH-R940", "cayman", "SCH-R820", "hwm920"};
   /**
    * Used only in initStack, where registerListeners is called after ClientSession.init has
    * returned without throwing.
    */
   private final ListenerRegistry controller;
   /**
    * Build-wide flags read by nearly every step. productName selects the device-id list;
    * detectMultiClient, skipSimCheck, skipVersionCheck and asyncLicenseCheck turn steps on or off;
    * autoconfigUrls feeds getAutoConfUrl.
    */
   private final StackConfig clientConfig;
   /**
    * Gets onStartupSucceeded when every step passes, or onStartupFailed with a code otherwise.
    * Neither is called for a run that notices cancellation first.
    */
   private final StartupCallback callback;
   private final Context context;
   /**
    * Its only effect in this class is the extra three-second pause in waitForConnectivity after a
    * connected network is found.
    */
   private final boolean startedOnBoot;
   /**
    * Set from outside through cancel(). doRun tests it between steps and waitForConnectivity tests
    * it between polls, so a step that is already running finishes before the cancellation takes
    * effect.
    */
   private boolean cancelled;
   /**
    * Index into networkConfigs, chosen in loadNativeLibraries from the stored setting.
    * loadDirectory loads that config, and initWithNetworkConfig writes the index back to
    * SettingsStore.
    */
   private int defaultNetworkConfigIndex;
   /**
    * Raw list from NetworkConfigLoader.loadAllConfigs. In this class only its size is used, to
    * clamp the stored index.
    */
   private List networkConfigs;
   /**
    * The active NetworkConfig. It stays null until loadDirectory assigns it, so checkSimCard and
    * getAutoConfUrl work only when called after that assignment.
    */
   private NetworkConfig settings;

   /**
    * Only stores its arguments; all checks and loading happen later in doRun.
    */
   public StartupTask(Context context, ListenerRegistry controller, StackConfig clientConfig, StartupCallback callback, boolean startedOnBoot) {
      this.context = context;
      this.controller = controller;
      this.clientConfig = clientConfig;
      this.callback = callback;
      this.startedOnBoot = startedOnBoot;
   }

   /**
    * The order carries dependencies. The permission, device-model and device-id checks run before
    * any native library is loaded. loadNativeLibraries must come before loadDirectory because it
    * fills networkConfigs and the default index. checkSimCard reads the settings built by
    * loadDirectory. checkVersion needs the client session prepared by initStack. Each gate
    * re-reads cancelled, so a cancel between two steps stops the sequence without any callback.
    */
   @Override
   public void doRun() {
      try {
         if (!this.cancelled) {
            this.checkPermissions();
         }

         if (!this.cancelled) {
            this.checkDeviceModel();
         }

         if (!this.cancelled) {
            this.checkDeviceId();
         }

         // This log line runs whether or not the task was cancelled; detectMultiClient only gates
         // the two multi-client checks below.
         Log.logMessage("StartupTask: doRun: detectMultiClient: ", this.clientConfig.detectMultiClient);
         // Both multi-client checks depend on detectMultiClient. The native-client check runs
         // first, so if both would fail the caller sees code 22 rather than 29.
         if (!this.cancelled && this.clientConfig.detectMultiClient) {
            this.checkNativeClient();
         }

         if (!this.cancelled && this.clientConfig.detectMultiClient) {
            this.checkOtherRcsClient();
         }

         if (!this.cancelled) {
            this.checkRcsBlocked();
         }

         // Besides loading libraries, this step fails with the configuration's own incompatibility
         // code, and it loads the network configs that loadDirectory needs.
         if (!this.cancelled) {
            this.loadNativeLibraries();
         }

         if (!this.cancelled) {
            this.checkAirplaneMode();
         }

         // waitForConnectivity never throws, so the sequence goes on even when no network appeared
         // within its time limit.
         if (!this.cancelled) {
            this.waitForConnectivity();
         }

         // loadDirectory assigns this.settings, which the SIM check, initStack and the
         // auto-configuration URL logic all read afterwards.
         if (!this.cancelled) {
            this.loadDirectory();
         }

         // skipSimCheck bypasses the SIM wait entirely. When the check is not skipped, it still
         // does nothing unless the loaded config uses auto-configuration.
         if (!this.cancelled && !this.clientConfig.skipSimCheck) {
            this.checkSimCard();
         }

         if (!this.cancelled) {
            this.initStack();
         }

         // The version check comes after initStack because it obtains the licensing object through
         // ClientSession.getClient().
         if (!this.cancelled) {
            this.checkVersion();
         }

         if (!this.cancelled) {
            // This call sits inside the try, so an exception thrown by onStartupSucceeded itself
            // is caught below and reported as failure code 15.
            this.callback.onStartupSucceeded();
         }
      } catch (StartupException startupException) {
         if (!this.cancelled) {
            this.reportFailure(startupException.errorCode, startupException.errorMessage);
         }
      } catch (Throwable throwable) {
         throwable.printStackTrace();
         if (!this.cancelled) {
            this.reportFailure(15, "Startup procedure failed");
         }
      }

      // Logged on every exit path, whether the run succeeded, failed or was cancelled.
      Log.log("OblafenApiController: StartupTask: terminated");
   }

   private void checkPermissions() throws StartupException {
      // Only checks the permissions; nothing is requested here. A false result stops startup with
      // code 42 before any other check runs.
      boolean hasPermissions = V4BPermissionUtils.hasAllStartupPermissions(this.context);
      Log.logMessage("StartupTask: hasAllStartupPermissions=", hasPermissions);
      if (!hasPermissions) {
         throw new StartupException(42, "Startup Permission Missing");
      }
   }

   private void checkDeviceModel() throws StartupException {
      // The device codename is logged before the decision, so a code 32 failure can be matched
      // with the value that was rejected.
      Log.logMessage("StartupTask: checkDeviceModel: Build.DEVICE=", Build.DEVICE);
      boolean supported = false;
      // An unrestricted configuration accepts every device without looking at the list.
      if (StackConfig.isDeviceRestricted(this.clientConfig)) {
         String[] devices = supportedDevices;
         int count = devices.length;
         int index = 0;

         // Linear scan that stops at the first equal entry. Running past the last index without a
         // match leaves supported false, and the method then fails with code 32; a codename that
         // differs only in letter case also fails.
         while(true) {
            if (index >= count) {
               break;
            }

            String device = devices[index];
            if (Build.DEVICE.equals(device)) {
               supported = true;
               break;
            }

            ++index;
         }
      } else {
         supported = true;
      }

      if (!supported) {
         throw new StartupException(32, "unsupported device");
      }
   }

   private void checkAirplaneMode() throws StartupException {
      try {
         // Airplane mode alone is not enough to fail. The state of the active network is read as
         // well, so a device with airplane mode on but Wi-Fi turned back on still starts.
         boolean airplaneModeOn = AvatarUtils.isAirplaneModeOn(this.context);
         ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
         NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
         // A null active network, or one that is not connected, together with airplane mode gives
         // code 31.
         if (airplaneModeOn && (activeNetworkInfo == null || !activeNetworkInfo.isConnected())) {
            throw new StartupException(31, "airplane mode on");
         }
      } catch (StartupException startupException) {
         throw startupException;
      } catch (Throwable throwable) {
         throwable.printStackTrace();
         return;
      }
   }

   public void cancel() {
      // Only sets the flag; the worker thread is not interrupted. waitForConnectivity notices
      // within one 500 ms poll, and other steps notice at the next gate in doRun.
      this.cancelled = true;
   }

   private void reportFailure(int code, String reason) {
      // Single place where failures reach the callback, with the step's numeric code and a
      // readable reason.
      this.callback.onStartupFailed(code, reason);
   }

   // Some product builds only run on whitelisted device ids (IMEI/MEID or serial).
   private void checkDeviceId() throws StartupException {
      // The product name selects a device-id list. The first two names are compared ignoring case
      // and later ones with exact equals. Every block first reads an id: when the phone type is 0
      // the build serial is used, otherwise the telephony device id. Early blocks require the id
      // to equal an entry, later ones accept any id that starts with an entry, and a mismatch
      // throws code 27.
      if ("beammeto_nsn_volte".equalsIgnoreCase(this.clientConfig.productName)) {
         boolean valid = false;
         // Exact-match list. Each entry's equals is called with deviceId as the argument, so a
         // null id never matches and this product then fails with code 27.
         String[] allowedIds = new String[]{"352303050916172", "352303050916206", "353285041850280", "351569050053387", "353166052204916", "354845050328996", "358461040296859", "99000114259485", "351794050117830", "358730040010753", "359578040066492", "351794050117830", "358461040296859", "353323051574944", "353320050252068", "353320050252019", "99000254000152"};
         TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
         String deviceId;
         // Phone type 0 is TelephonyManager.PHONE_TYPE_NONE, a device with no radio. Such devices
         // have no telephony device id to check, so the build serial is compared with the list
         // instead.
         if (telephonyManager.getPhoneType() == 0) {
            Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
            deviceId = Build.SERIAL;
         } else {
            deviceId = telephonyManager.getDeviceId();
         }

         Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
         // Stops at the first entry equal to the id; if no entry matches, valid stays false.
         for (String allowedId : allowedIds) {
            if (allowedId.equals(deviceId)) {
               valid = true;
               break;
            }
         }

         // Every product fails with the same code 27, so the id logged just above is the only
         // record of which id was rejected.
         if (!valid) {
            Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
            throw new StartupException(27, "invalid device");
         }
      }

      // Same exact-match check as the block above, for a second product name. The two blocks are
      // tested independently, and a name that matches neither goes on to the chain below.
      if ("beammeto_nsn_us_volte".equalsIgnoreCase(this.clientConfig.productName)) {
         boolean valid = false;
         String[] allowedIds = new String[]{"359578040066492", "351794050117830", "358461040296859", "99000120074252", "359578040066492", "355266040362723", "353918058221744", "352530050466739", "353166052204916", "358730040332868", "358730040333668", "358730040312803", "358730040313520", "353285040116840", "35484505328996", "353323051574944", "358730040339137", "358730040332637", "99000116987517", "99000116984576", "99000254000153"};
         TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
         String deviceId;
         if (telephonyManager.getPhoneType() == 0) {
            Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
            deviceId = Build.SERIAL;
         } else {
            deviceId = telephonyManager.getDeviceId();
         }

         Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
         for (String allowedId : allowedIds) {
            if (allowedId.equals(deviceId)) {
               valid = true;
               break;
            }
         }

         if (!valid) {
            Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
            throw new StartupException(27, "invalid device");
         }
      }

      // Every product other than the two names tested here enters this chain. Those two names go
      // to the final else branch, where the id is read and logged but not acted on.
      if (!"beammeto_nsn".equalsIgnoreCase(this.clientConfig.productName) && !"beammeto_nsn_rcse".equalsIgnoreCase(this.clientConfig.productName)) {
         // Exact-match product with a short list; a null or unlisted id fails with code 27.
         if ("beammeto_panasonic".equalsIgnoreCase(this.clientConfig.productName)) {
            boolean valid = false;
            String[] allowedIds = new String[]{"351753050050953", "351753050050664", "358461040296859"};
            TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
            String deviceId;
            if (telephonyManager.getPhoneType() == 0) {
               Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
               deviceId = Build.SERIAL;
            } else {
               deviceId = telephonyManager.getDeviceId();
            }

            Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
            for (String allowedId : allowedIds) {
               if (allowedId.equals(deviceId)) {
                  valid = true;
                  break;
               }
            }

            if (!valid) {
               Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
               throw new StartupException(27, "invalid device");
            }
         } else if ("beammeto_verizon_openims".equalsIgnoreCase(this.clientConfig.productName)) {
            boolean valid = false;
            String[] allowedIds = new String[]{"99000028705667", "99000028831354", "99000028831441", "99000028626756", "99000119511705", "359578040066492", "351794050117830", "99000120074252"};
            TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
            String deviceId;
            if (telephonyManager.getPhoneType() == 0) {
               Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
               deviceId = Build.SERIAL;
            } else {
               deviceId = telephonyManager.getDeviceId();
            }

            Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
            for (String allowedId : allowedIds) {
               if (allowedId.equals(deviceId)) {
                  valid = true;
                  break;
               }
            }

            if (!valid) {
               Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
               throw new StartupException(27, "invalid device");
            }
         } else if (!"beammeto_metro_lab".equals(this.clientConfig.productName) && !"beammeto_metro_lab_presence".equals(this.clientConfig.productName)) {
            // From here on the match is by prefix: an id passes if it starts with any entry. An
            // entry shorter than a full id therefore also accepts longer ids that begin with the
            // same characters; a 14-digit entry, for example, accepts a 15-digit id that extends
            // it.
            if ("beammeto_kpn_acs".equals(this.clientConfig.productName)) {
               boolean valid = false;
               String[] allowedIds = new String[]{"358490048440896", "358490048440805", "358490048441068", "359578040066492", "351794050117830", "358461040296859", "99000120074252"};
               TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
               String deviceId;
               if (telephonyManager.getPhoneType() == 0) {
                  Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
                  deviceId = Build.SERIAL;
               } else {
                  deviceId = telephonyManager.getDeviceId();
               }

               Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
               // A null id skips the loop, because startsWith would throw on a null receiver, and
               // is then rejected with code 27.
               if (deviceId != null) {
                  for (String allowedId : allowedIds) {
                     if (deviceId.startsWith(allowedId)) {
                        valid = true;
                        break;
                     }
                  }
               }

               if (!valid) {
                  Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
                  throw new StartupException(27, "invalid device");
               }
            } else if ("beammeto_summit_dogfood".equals(this.clientConfig.productName)) {
               boolean valid = false;
               ArrayList allowedIds = new ArrayList(20);
               allowedIds.add("359578040066492");
               allowedIds.add("355266040362723");
               allowedIds.add("353918058221744");
               allowedIds.add("352530050466739");
               allowedIds.add("015d24bc9c63f816");
               allowedIds.add("356489052320665");
               allowedIds.add("354439054388436");
               allowedIds.add("353321051173204");
               allowedIds.add("353166052204916");
               allowedIds.add("357752046137084");
               allowedIds.add("354845050328996");
               allowedIds.add("352103051459507");
               allowedIds.add("353323051574944");
               allowedIds.add("355794053994892");
               allowedIds.add("356489050511687");
               allowedIds.add("356489050392880");
               allowedIds.add("357740050166362");
               allowedIds.add("013701000141059");
               allowedIds.add("357629050269708");
               allowedIds.add("355794052914479");
               allowedIds.add("4103f60e264830f7");
               allowedIds.add("015d2109c80c0016");
               allowedIds.add("015d2a4ffb07fa16");
               allowedIds.add("263A002200000001");
               allowedIds.add("351794050117830");
               allowedIds.add("99000028807011");
               allowedIds.add("354915055819826");
               allowedIds.add("A000003829D8B2");
               allowedIds.add("99000135006272");
               TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
               String deviceId;
               // Only this product also requires API level 9 before reading Build.SERIAL, the
               // level at which that field was added. On older radio-less devices getDeviceId is
               // used instead.
               if (telephonyManager.getPhoneType() == 0 && Build.VERSION.SDK_INT >= 9) {
                  Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
                  deviceId = Build.SERIAL;
               } else {
                  deviceId = telephonyManager.getDeviceId();
               }

               Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
               if (deviceId != null) {
                  Iterator iterator = allowedIds.iterator();

                  while(iterator.hasNext()) {
                     if (deviceId.startsWith((String)iterator.next())) {
                        valid = true;
                        break;
                     }
                  }
               }

               if (!valid) {
                  Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
                  throw new StartupException(27, "invalid device");
               }
            } else if ("beammeto_vfe_gsma_demo".equals(this.clientConfig.productName)) {
               boolean valid = false;
               ArrayList allowedIds = new ArrayList(20);
               allowedIds.add("353163052453726");
               allowedIds.add("3540200031840269");
               allowedIds.add("359578040066492");
               allowedIds.add("351794050117830");
               allowedIds.add("358461040296859");
               allowedIds.add("99000120074252");
               allowedIds.add("359578040066492");
               allowedIds.add("353166052204916");
               TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
               String deviceId;
               if (telephonyManager.getPhoneType() == 0) {
                  Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
                  deviceId = Build.SERIAL;
               } else {
                  deviceId = telephonyManager.getDeviceId();
               }

               Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
               if (deviceId != null) {
                  Iterator iterator = allowedIds.iterator();

                  while(iterator.hasNext()) {
                     if (deviceId.startsWith((String)iterator.next())) {
                        valid = true;
                        break;
                     }
                  }
               }

               if (!valid) {
                  Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
                  throw new StartupException(27, "invalid device");
               }
            } else if ("beammeto_summit_ext".equals(this.clientConfig.productName)) {
               boolean valid = false;
               ArrayList allowedIds = new ArrayList(20);
               allowedIds.add("353918057045334");
               allowedIds.add("358701040571516");
               allowedIds.add("359578040066492");
               allowedIds.add("351794050117830");
               allowedIds.add("358461040296859");
               allowedIds.add("99000120074252");
               allowedIds.add("359578040066492");
               allowedIds.add("353166052204916");
               TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
               String deviceId;
               if (telephonyManager.getPhoneType() == 0) {
                  Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
                  deviceId = Build.SERIAL;
               } else {
                  deviceId = telephonyManager.getDeviceId();
               }

               Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
               if (deviceId != null) {
                  Iterator iterator = allowedIds.iterator();

                  while(iterator.hasNext()) {
                     if (deviceId.startsWith((String)iterator.next())) {
                        valid = true;
                        break;
                     }
                  }
               }

               if (!valid) {
                  Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
                  throw new StartupException(27, "invalid device");
               }
            } else if (!"beammeto_amx_alu_lab".equals(this.clientConfig.productName) && !"beammeto_amx_huawei_lab".equals(this.clientConfig.productName)) {
               if (!"beammeto_orange_poland".equals(this.clientConfig.productName) && !"beammeto_orange_france".equals(this.clientConfig.productName)) {
                  if (!"beammeto_mts_trial_manual".equals(this.clientConfig.productName) && !"beammeto_mts_trial_acs".equals(this.clientConfig.productName)) {
                     if (!"beammeto_meta3_hf".equals(this.clientConfig.productName) && !"beammeto_meta3_bb".equals(this.clientConfig.productName)) {
                        // Last product in this nested chain that has a list. Any name still
                        // unmatched at this point leaves the chain without a check.
                        if ("beammeto_prico_trial".equals(this.clientConfig.productName)) {
                           boolean valid = false;
                           ArrayList allowedIds = new ArrayList(30);
                           allowedIds.add("354783050636417");
                           allowedIds.add("352530050385988");
                           allowedIds.add("354915055819826");
                           allowedIds.add("359578040066492");
                           allowedIds.add("351794050117830");
                           allowedIds.add("358461040296859");
                           allowedIds.add("353285040116840");
                           allowedIds.add("99000120074252");
                           allowedIds.add("99000119611517");
                           allowedIds.add("357629050269708");
                           allowedIds.add("359578040066492");
                           allowedIds.add("353166052204916");
                           allowedIds.add("352303050342460");
                           allowedIds.add("358001043135397");
                           TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
                           String deviceId;
                           if (telephonyManager.getPhoneType() == 0) {
                              Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
                              deviceId = Build.SERIAL;
                           } else {
                              deviceId = telephonyManager.getDeviceId();
                           }

                           Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
                           if (deviceId != null) {
                              Iterator iterator = allowedIds.iterator();

                              while(iterator.hasNext()) {
                                 if (deviceId.startsWith((String)iterator.next())) {
                                    valid = true;
                                    break;
                                 }
                              }
                           }

                           if (!valid) {
                              Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
                              throw new StartupException(27, "invalid device");
                           }
                        }
                     } else {
                        // Reached for the two names rejected by the innermost negated test above.
                        // Returning here also skips the product checks after this chain, at the
                        // end of the method.
                        boolean valid = false;
                        ArrayList allowedIds = new ArrayList(30);
                        // The list is never null, so this product always returns here without a device check.
                        if (allowedIds != null) {
                           return;
                        }

                        allowedIds.add("358848047148333");
                        allowedIds.add("353323051574944");
                        allowedIds.add("866450010048023");
                        allowedIds.add("359651048279076");
                        allowedIds.add("357242049723783");
                        allowedIds.add("353285040116840");
                        allowedIds.add("358150042811357");
                        allowedIds.add("352303050342460");
                        allowedIds.add("351869050172553");
                        allowedIds.add("356875030191378");
                        allowedIds.add("356875030191386");
                        allowedIds.add("353323051574944");
                        allowedIds.add("866450010011427");
                        allowedIds.add("354915055819826");
                        allowedIds.add("359578040066492");
                        allowedIds.add("351794050117830");
                        allowedIds.add("358461040296859");
                        allowedIds.add("353285040116840");
                        allowedIds.add("99000120074252");
                        allowedIds.add("99000119611517");
                        allowedIds.add("359578040066492");
                        allowedIds.add("353166052204916");
                        allowedIds.add("352303050342460");
                        allowedIds.add("358001043135397");
                        TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
                        String deviceId;
                        if (telephonyManager.getPhoneType() == 0) {
                           Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
                           deviceId = Build.SERIAL;
                        } else {
                           deviceId = telephonyManager.getDeviceId();
                        }

                        Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
                        if (deviceId != null) {
                           Iterator iterator = allowedIds.iterator();

                           while(iterator.hasNext()) {
                              if (deviceId.startsWith((String)iterator.next())) {
                                 valid = true;
                                 break;
                              }
                           }
                        }

                        if (!valid) {
                           Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
                           throw new StartupException(27, "invalid device");
                        }
                     }
                  } else {
                     // Handles the two names tested two levels up, with a prefix-matched list.
                     boolean valid = false;
                     ArrayList allowedIds = new ArrayList(20);
                     allowedIds.add("351565051218360");
                     allowedIds.add("004401720417001");
                     allowedIds.add("357242049568337");
                     allowedIds.add("359578040066492");
                     allowedIds.add("351794050117830");
                     allowedIds.add("358461040296859");
                     allowedIds.add("353285040116840");
                     allowedIds.add("99000120074252");
                     allowedIds.add("99000119611517");
                     allowedIds.add("359578040066492");
                     allowedIds.add("353166052204916");
                     allowedIds.add("352303050342460");
                     allowedIds.add("358001043135397");
                     TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
                     String deviceId;
                     if (telephonyManager.getPhoneType() == 0) {
                        Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
                        deviceId = Build.SERIAL;
                     } else {
                        deviceId = telephonyManager.getDeviceId();
                     }

                     Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
                     if (deviceId != null) {
                        Iterator iterator = allowedIds.iterator();

                        while(iterator.hasNext()) {
                           if (deviceId.startsWith((String)iterator.next())) {
                              valid = true;
                              break;
                           }
                        }
                     }

                     if (!valid) {
                        Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
                        throw new StartupException(27, "invalid device");
                     }
                  }
               } else {
                  // Handles the pair of names from the outer negated test, with a prefix-matched
                  // list.
                  boolean valid = false;
                  ArrayList allowedIds = new ArrayList(20);
                  allowedIds.add("357807040534874");
                  allowedIds.add("354436056169350");
                  allowedIds.add("358001045788243");
                  allowedIds.add("359578040066492");
                  allowedIds.add("351794050117830");
                  allowedIds.add("358461040296859");
                  allowedIds.add("353285040116840");
                  allowedIds.add("99000120074252");
                  allowedIds.add("99000119611517");
                  allowedIds.add("359578040066492");
                  allowedIds.add("353166052204916");
                  allowedIds.add("352303050342460");
                  allowedIds.add("358001043135397");
                  TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
                  String deviceId;
                  if (telephonyManager.getPhoneType() == 0) {
                     Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
                     deviceId = Build.SERIAL;
                  } else {
                     deviceId = telephonyManager.getDeviceId();
                  }

                  Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
                  if (deviceId != null) {
                     Iterator iterator = allowedIds.iterator();

                     while(iterator.hasNext()) {
                        if (deviceId.startsWith((String)iterator.next())) {
                           valid = true;
                           break;
                        }
                     }
                  }

                  if (!valid) {
                     Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
                     throw new StartupException(27, "invalid device");
                  }
               }
            } else {
               // Reached for the two names excluded at the amx-lab test, with a prefix-matched
               // list.
               boolean valid = false;
               ArrayList allowedIds = new ArrayList(20);
               allowedIds.add("352148050198135");
               allowedIds.add("353082051789676");
               allowedIds.add("353246050001686");
               allowedIds.add("356472040050933");
               allowedIds.add("358703040012160");
               allowedIds.add("356441045946684");
               allowedIds.add("359578040066492");
               allowedIds.add("351794050117830");
               allowedIds.add("358461040296859");
               allowedIds.add("99000120074252");
               allowedIds.add("359578040066492");
               allowedIds.add("353166052204916");
               allowedIds.add("99000077000863");
               allowedIds.add("99000058254404");
               allowedIds.add("99000135006319");
               allowedIds.add("99000114259321");
               allowedIds.add("99000073000639");
               allowedIds.add("99000058540691");
               allowedIds.add("99000135006272");
               TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
               String deviceId;
               if (telephonyManager.getPhoneType() == 0) {
                  Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
                  deviceId = Build.SERIAL;
               } else {
                  deviceId = telephonyManager.getDeviceId();
               }

               Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
               if (deviceId != null) {
                  Iterator iterator = allowedIds.iterator();

                  while(iterator.hasNext()) {
                     if (deviceId.startsWith((String)iterator.next())) {
                        valid = true;
                        break;
                     }
                  }
               }

               if (!valid) {
                  Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
                  throw new StartupException(27, "invalid device");
               }
            }
         } else {
            // Reached for the two lab names excluded earlier. This is the only branch that also
            // logs the SIM operator code when a radio is present.
            boolean valid = false;
            ArrayList allowedIds = new ArrayList(20);
            allowedIds.add("99000023068760");
            allowedIds.add("99000058110137");
            allowedIds.add("99000058110162");
            allowedIds.add("99000058254404");
            allowedIds.add("99000077000783");
            allowedIds.add("99000077000815");
            allowedIds.add("99000077000865");
            allowedIds.add("99000077000869");
            allowedIds.add("99000153000194");
            allowedIds.add("99000077000844");
            allowedIds.add("99000077000879");
            allowedIds.add("99000077000875");
            allowedIds.add("99000077000843");
            allowedIds.add("99000077000842");
            allowedIds.add("99000077000839");
            allowedIds.add("99000077000838");
            allowedIds.add("99000077000874");
            allowedIds.add("99000077000837");
            allowedIds.add("99000077000870");
            allowedIds.add("99000077000330");
            allowedIds.add("99000214121131");
            allowedIds.add("99000135006272");
            allowedIds.add("99000091003387");
            allowedIds.add("99000153000156");
            allowedIds.add("99000077000337");
            allowedIds.add("99000114232368");
            allowedIds.add("99000058254450");
            allowedIds.add("99000077000793");
            allowedIds.add("99000077000872");
            allowedIds.add("99000077000801");
            allowedIds.add("99000077000867");
            allowedIds.add("99000077000857");
            allowedIds.add("99000077000798");
            allowedIds.add("99000077000804");
            allowedIds.add("99000077000863");
            allowedIds.add("99000077000774");
            allowedIds.add("99000077000882");
            allowedIds.add("99000077000334");
            allowedIds.add("99000153000234");
            allowedIds.add("99000023048862");
            allowedIds.add("99000077000336");
            allowedIds.add("99000077000670");
            allowedIds.add("99000077000334");
            allowedIds.add("99000077000758");
            allowedIds.add("99000077000340");
            allowedIds.add("99000073000311");
            allowedIds.add("99000073000218");
            allowedIds.add("99000077000848");
            allowedIds.add("99000024832304");
            allowedIds.add("99000024832077");
            allowedIds.add("99000024832191");
            allowedIds.add("99000024832156");
            allowedIds.add("99000024832188");
            allowedIds.add("99000024831702");
            allowedIds.add("99000024832303");
            allowedIds.add("99000024831665");
            allowedIds.add("99000024832167");
            allowedIds.add("99000024832108");
            allowedIds.add("99000024832301");
            allowedIds.add("99000024831708");
            allowedIds.add("99000024831652");
            allowedIds.add("99000024831649");
            allowedIds.add("99000023040747");
            allowedIds.add("99000077000088");
            allowedIds.add("99000023048884");
            allowedIds.add("99000023040696");
            allowedIds.add("99000073000165");
            allowedIds.add("99000114259447");
            allowedIds.add("99000114259487");
            allowedIds.add("99000114232369");
            allowedIds.add("99000023082351");
            allowedIds.add("99000024831707");
            allowedIds.add("99000058110133");
            allowedIds.add("99000024828612");
            allowedIds.add("99000024828510");
            allowedIds.add("99000214120968");
            allowedIds.add("99000214121140");
            allowedIds.add("99000058006246");
            allowedIds.add("99000058006520");
            allowedIds.add("99000023048865");
            allowedIds.add("99000023048898");
            allowedIds.add("99000073000311");
            allowedIds.add("99000073000218");
            allowedIds.add("99000077000844");
            allowedIds.add("99000077000879");
            allowedIds.add("99000077000875");
            allowedIds.add("99000077000843");
            allowedIds.add("99000077000842");
            allowedIds.add("99000077000839");
            allowedIds.add("99000077000838");
            allowedIds.add("99000077000874");
            allowedIds.add("99000077000837");
            allowedIds.add("99000077000870");
            allowedIds.add("99000077000330");
            allowedIds.add("99000214121131");
            allowedIds.add("99000135006272");
            allowedIds.add("99000091003387");
            allowedIds.add("99000153000156");
            allowedIds.add("99000077000337");
            allowedIds.add("99000114232368");
            allowedIds.add("99000058254450");
            allowedIds.add("99000077000793");
            allowedIds.add("99000077000872");
            allowedIds.add("99000077000801");
            allowedIds.add("99000077000867");
            allowedIds.add("99000077000857");
            allowedIds.add("99000077000798");
            allowedIds.add("99000077000804");
            allowedIds.add("99000077000863");
            allowedIds.add("99000077000774");
            allowedIds.add("99000077000882");
            allowedIds.add("99000023048862");
            allowedIds.add("99000077000336");
            allowedIds.add("99000077000670");
            allowedIds.add("99000077000334");
            allowedIds.add("99000077000868");
            allowedIds.add("99000077000807");
            allowedIds.add("99000077000813");
            allowedIds.add("99000077000846");
            allowedIds.add("99000077000850");
            allowedIds.add("99000077000851");
            allowedIds.add("99000077000847");
            allowedIds.add("99000077000849");
            allowedIds.add("99000077000852");
            allowedIds.add("99000023048838");
            allowedIds.add("99000135006319");
            allowedIds.add("99000073316665");
            allowedIds.add("99000023082351");
            allowedIds.add("99000073000639");
            allowedIds.add("99000077000853");
            allowedIds.add("99000077000818");
            allowedIds.add("359578040066492");
            allowedIds.add("351794050117830");
            allowedIds.add("358461040296859");
            allowedIds.add("99000120074252");
            allowedIds.add("99000024831712");
            allowedIds.add("99000024831707");
            allowedIds.add("99000023081944");
            TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
            String deviceId;
            if (telephonyManager.getPhoneType() == 0) {
               Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
               deviceId = Build.SERIAL;
            } else {
               deviceId = telephonyManager.getDeviceId();
               // The operator code is only logged; it plays no part in the decision.
               Log.logMessage("StartupTask: checkDeviceId: mccMncSim=", telephonyManager.getSimOperator());
            }

            Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
            if (deviceId != null) {
               Iterator iterator = allowedIds.iterator();

               while(iterator.hasNext()) {
                  if (deviceId.startsWith((String)iterator.next())) {
                     valid = true;
                     break;
                  }
               }
            }

            if (!valid) {
               Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
               throw new StartupException(27, "invalid device");
            }
         }
      } else {
         // Reached only for the two names tested at the top of this chain. The id is still read
         // and logged, but the loop below only stops at a match and its result is not used.
         String[] allowedIds = new String[]{"358730040010035", "353285041850280", "356031040012960", "358730040012700", "358461040296859", "358730040013450", "356441040011781", "358730040341604", "351794050096539", "351569050068476", "351794050093361", "358730040010134", "358730040010142", "355192040187987", "355192040072791", "357866040001540", "356298044893774", "353323051574944"};
         TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
         String deviceId;
         if (telephonyManager.getPhoneType() == 0) {
            Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
            deviceId = Build.SERIAL;
         } else {
            deviceId = telephonyManager.getDeviceId();
         }

         Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
         // The lookup result is not enforced for these products.
         for (int index = 0; index < allowedIds.length && !allowedIds[index].equals(deviceId); ++index) {
         }
      }

      // Runs for every product that did not return early above, so some products may go through
      // both this block and the chain above. The two names tested here use the list in the else
      // branch, and one further product name is checked inside.
      if (!"beammeto_telus_st_manual".equals(this.clientConfig.productName) && !"beammeto_telus_st_acs".equals(this.clientConfig.productName)) {
         // The only product name tested in this branch, matched against its own prefix list.
         if ("beammeto_verizon_ent_demo".equals(this.clientConfig.productName)) {
            boolean valid = false;
            ArrayList allowedIds = new ArrayList(30);
            allowedIds.add("99000259003045");
            allowedIds.add("99000259002240");
            allowedIds.add("99000259002397");
            allowedIds.add("354915055819826");
            allowedIds.add("359578040066492");
            allowedIds.add("351794050117830");
            allowedIds.add("358461040296859");
            allowedIds.add("353285040116840");
            allowedIds.add("99000120074252");
            allowedIds.add("99000119611517");
            allowedIds.add("357629050269708");
            allowedIds.add("357629050270227");
            allowedIds.add("359578040066492");
            allowedIds.add("353166052204916");
            allowedIds.add("352303050342460");
            allowedIds.add("358001043135397");
            allowedIds.add("05fb0006");
            allowedIds.add("353918058221744");
            allowedIds.add("356489050511687");
            allowedIds.add("357740050166362");
            allowedIds.add("355794052914479");
            allowedIds.add("357242049723783");
            allowedIds.add("356875030191378");
            TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
            String deviceId;
            if (telephonyManager.getPhoneType() == 0) {
               Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
               deviceId = Build.SERIAL;
            } else {
               deviceId = telephonyManager.getDeviceId();
            }

            Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
            if (deviceId != null) {
               Iterator iterator = allowedIds.iterator();

               while(iterator.hasNext()) {
                  if (deviceId.startsWith((String)iterator.next())) {
                     valid = true;
                     break;
                  }
               }
            }

            if (!valid) {
               Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
               throw new StartupException(27, "invalid device");
            }
         }
      } else {
         // Reached for the two names tested at the start of this final block. Like the branch
         // above it uses prefix matching and rejects a null id.
         boolean valid = false;
         ArrayList allowedIds = new ArrayList(30);
         allowedIds.add("357629050006019");
         allowedIds.add("353918054627423");
         allowedIds.add("004402260257302");
         allowedIds.add("357740050005453");
         allowedIds.add("351850050082521");
         allowedIds.add("359153040290466");
         allowedIds.add("004402260257674");
         allowedIds.add("351793050000699");
         allowedIds.add("354915055819826");
         allowedIds.add("359578040066492");
         allowedIds.add("351794050117830");
         allowedIds.add("358461040296859");
         allowedIds.add("353285040116840");
         allowedIds.add("99000120074252");
         allowedIds.add("99000119611517");
         allowedIds.add("357629050269708");
         allowedIds.add("357629050270227");
         allowedIds.add("359578040066492");
         allowedIds.add("353166052204916");
         allowedIds.add("352303050342460");
         allowedIds.add("358001043135397");
         allowedIds.add("05fb0006");
         allowedIds.add("353918058221744");
         allowedIds.add("356489050511687");
         allowedIds.add("357740050166362");
         allowedIds.add("355794052914479");
         TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
         String deviceId;
         if (telephonyManager.getPhoneType() == 0) {
            Log.logMessage("StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL);
            deviceId = Build.SERIAL;
         } else {
            deviceId = telephonyManager.getDeviceId();
         }

         Log.logMessage("StartupTask: checkDeviceId: deviceImei=", deviceId);
         if (deviceId != null) {
            Iterator iterator = allowedIds.iterator();

            while(iterator.hasNext()) {
               if (deviceId.startsWith((String)iterator.next())) {
                  valid = true;
                  break;
               }
            }
         }

         if (!valid) {
            Log.logMessage("StartupTask: checkDeviceId: IMEI not validated");
            throw new StartupException(27, "invalid device");
         }
      }

   }

   private void checkSimCard() throws StartupException {
      // settings must already have been assigned by loadDirectory. Only the exact string "1" for
      // this provisioning key disables the SIM wait.
      boolean telusProvisioning = "1".equals(this.settings.get("Telus.Provisioning"));
      // Only auto-configured networks wait for the SIM. Manually configured ones return at once.
      if (this.settings.autoConfig && !telusProvisioning) {
         TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
         int phoneType = telephonyManager.getPhoneType();
         String simOperator = telephonyManager.getSimOperator();
         int simState = telephonyManager.getSimState();
         Log.logMessage("StartupTask: checkSimCard: phoneType=", phoneType, ", operator=", simOperator, ", simState=", simState);
         long startTime = System.currentTimeMillis();

         // A null or empty operator both mean not ready. A non-empty operator on the first read
         // skips the loop and the method returns straight away.
         while(simOperator == null || simOperator.length() == 0) {
            // After more than 20 seconds the current SIM state picks the error. States 2 and 3 are
            // TelephonyManager's PIN-required and PUK-required states and give code 37; any other
            // state, such as an absent SIM, gives code 17.
            if (System.currentTimeMillis() - startTime > 20000L) {
               int currentSimState = telephonyManager.getSimState();
               Log.logMessage("StartupTask: checkSimCard: timeout, simState=", currentSimState);
               if (currentSimState != 2 && currentSimState != 3) {
                  throw new StartupException(17, "sim card absent or not ready");
               }

               throw new StartupException(37, "sim card is locked");
            }

            // Polls every 800 ms, so a SIM that becomes ready after 5 seconds is seen after at
            // most about 7 reads. The loop ends only when an operator appears or the time limit
            // throws.
            this.sleep(800L);
            simOperator = telephonyManager.getSimOperator();
            int currentSimState = telephonyManager.getSimState();
            Log.logMessage("StartupTask: checkSimCard: phoneType=", phoneType, ", operator=", simOperator, ", simState=", currentSimState);
         }

      }
   }

   private void checkRcsBlocked() throws StartupException {
      String blocked = SettingsStore.getInstance().get("RCS_SERVICE_BLOCKED");
      boolean isBlocked;
      // Any stored value other than "0", compared ignoring case, counts as blocked. For example
      // "1" or "true" fail with code 19, while an absent key or "0" lets startup continue.
      if (blocked != null && !"0".equalsIgnoreCase(blocked)) {
         isBlocked = true;
      } else {
         isBlocked = false;
      }

      if (isBlocked) {
         throw new StartupException(19, "RCS-e Service is blocked");
      }
   }

   private void checkNativeClient() throws StartupException {
      boolean nativeClientEnabled;
      // Errors from the detection call are printed and treated as no native client running, so a
      // failing probe does not block startup.
      try {
         nativeClientEnabled = ClientSession.isNativeImplementationRunning(this.context);
      } catch (Throwable throwable) {
         throwable.printStackTrace();
         nativeClientEnabled = false;
      }

      if (nativeClientEnabled) {
         throw new StartupException(22, "A native RCS-e client is alreay enabled");
      }
   }

   private void checkOtherRcsClient() throws StartupException {
      // The preference cache is cleared first so that discovery reads current preferences rather
      // than cached ones.
      SettingsControllerBase.clearPreferenceCache();
      // When discovery returns any client, setJoynEnabled is called with false for this
      // configuration before startup fails with code 29.
      if (SettingsControllerBase.discoverEnabledRcsClient(this.context) != null) {
         SettingsControllerBase.setJoynEnabled(this.context, false, this.clientConfig);
         throw new StartupException(29, "Another RCS-e client is alreay enabled");
      }
   }

   private void loadNativeLibraries() throws StartupException {
      int incompatibilityCode = this.clientConfig.getIncompatibilityCode();
      // -1 means compatible. Any other value is passed unchanged as the failure code, so the
      // incompatibility codes share one number space with the step codes.
      if (incompatibilityCode != -1) {
         throw new StartupException(incompatibilityCode, "Incompatible device");
      } else {
         // These optional libraries go through loadLibrary, which only logs a failure, so a
         // missing one does not stop startup.
         this.loadLibrary("webrtc_audio_preprocessing");
         this.loadLibrary("webrtc");
         // The ffmpeg-264 build is tried first, and plain ffmpeg is loaded only when it fails, so
         // at most one of the two is loaded.
         if (!this.loadLibrary("ffmpeg-264")) {
            this.loadLibrary("ffmpeg");
         }

         this.loadLibrary("coreavc_sdk");
         // Loaded without the wrapper, so if it is missing the UnsatisfiedLinkError reaches doRun
         // and ends startup with code 15.
         System.loadLibrary("BeamMeTo");
         // networkConfigs must be filled before getDefaultNetworkConfigIndex runs, since that
         // method reads its size.
         this.networkConfigs = NetworkConfigLoader.loadAllConfigs(this.clientConfig);
         this.defaultNetworkConfigIndex = this.getDefaultNetworkConfigIndex();
         WaveAudio.initialize(this.context);
      }
   }

   private boolean loadLibrary(String libraryName) {
      boolean loaded;
      try {
         // Only UnsatisfiedLinkError is caught. Other exceptions thrown by System.loadLibrary,
         // such as a SecurityException, still propagate to the caller.
         System.loadLibrary(libraryName);
         Log.log(new Object[]{"StartupTask: " + libraryName + " loaded"});
         loaded = true;
      } catch (UnsatisfiedLinkError error) {
         Log.log(new Object[]{"StartupTask: " + libraryName + " failed to load"});
         loaded = false;
      }

      // True when the library loaded; the only caller that uses the value is the ffmpeg fallback.
      return loaded;
   }

   private void waitForConnectivity() {
      ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
      long startTime = System.currentTimeMillis();
      // Never throws. It returns once a network is connected, after about 60 seconds without one,
      // or when cancelled; startup then continues either way.
      Log.log("StartupTask: waitForConnectivity: isStartedOnBoot=", this.startedOnBoot);

      do {
         NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
         Log.log("StartupTask: waitForConnectivity... time-elapsed=", (System.currentTimeMillis() - startTime) / 1000L, " sec. netInfo=", activeNetworkInfo);
         // getActiveNetworkInfo returns null when no network is active, hence the null test before
         // isConnected.
         if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // After a boot start there is an extra three-second pause even when the network is
            // already connected.
            if (this.startedOnBoot) {
               this.sleep(3000L);
            }

            return;
         }

         // The time limit is checked before each sleep, so the total wait is at most one 500 ms
         // poll longer than 60 seconds.
         if (System.currentTimeMillis() - startTime > 60000L) {
            return;
         }

         // The loop condition re-reads cancelled after every sleep, so a cancel ends the wait
         // within about half a second.
         this.sleep(500L);
      } while(!this.cancelled);

   }

   private void sleep(long millis) {
      try {
         // Any interruption or other throwable from Thread.sleep is ignored and the sleep just
         // ends early, so callers never see an exception from waiting.
         Thread.sleep(millis);
      } catch (Throwable throwable) {
         ;
      }

   }

   private void checkVersion() throws StartupException {
      try {
         // With skipVersionCheck set, the licensing object is never fetched and the method returns
         // without contacting anything.
         if (this.clientConfig.skipVersionCheck) {
            Log.log(new Object[]{"StartupTask: checkVersion: no version server check"});
         } else {
            Log.log(new Object[]{"StartupTask: checkVersion: productName=", this.clientConfig.productName});
            ClientLicensingAbstract clientLicensing = ClientSession.getClient().getClientLicensing();
            // Reading the version name can throw PackageManager.NameNotFoundException, which the
            // catch below maps to code 2.
            String versionName = ClientLicensingAbstract.getVersionName(this.context);
            // In asynchronous mode checkLicense is only started and not awaited. Its exceptions
            // are printed and the version is not validated here.
            if (this.clientConfig.asyncLicenseCheck) {
               try {
                  clientLicensing.checkLicense(this.clientConfig.productName, versionName);
               } catch (Exception exception) {
                  exception.printStackTrace();
               }
            } else {
               clientLicensing.checkLicense(this.clientConfig.productName, versionName);
               // The synchronous path blocks until the licensing result arrives. An
               // InterruptedException while waiting becomes code 2 with the message "Interrupted".
               clientLicensing.waitForResult();
               // Any non-zero result is treated as an unreachable server. The IOException thrown
               // here passes through the catch below and becomes code 2 with the long connection
               // message.
               if (clientLicensing.licenseResult() != 0) {
                  throw new IOException("Failed to reach licensing server");
               }

               ClientVersion clientVersion = clientLicensing.getClientVersion();
               Log.log(new Object[]{"StartupTask: checkVersion: result=", clientVersion.result});
               // A result that arrives but is not valid is the only case that gives code 1.
               if (!clientVersion.isValid()) {
                  throw new StartupException(1, "invalid version");
               }
            }
         }

         return;
      } catch (InterruptedException interruptedException) {
         Log.logExceptionDetails(interruptedException, new String[]{"StartupTask: checkVersion: interrupted"});
         throw new StartupException(2, "Interrupted");
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
         Log.logExceptionDetails(nameNotFoundException, new String[]{"StartupTask: checkVersion: failed to retrieve version name"});
         throw new StartupException(2, "The service version could not be read from the package manager");
      } catch (IOException ioException) {
         Log.logExceptionDetails(ioException, new String[]{"StartupTask: checkVersion: failed to reach version server"});
         throw new StartupException(2, "Could not connect to the version server, please verify your internet connection. In order to start the client, it is necessary to connect it to internet in order to verify the license.");
      }
   }

   private void loadDirectory() throws StartupException {
      try {
         // settings is assigned before initWithNetworkConfig runs, because getAutoConfUrl, called
         // from inside it, reads this.settings.
         this.settings = NetworkConfigLoader.getConfigAt(this.clientConfig, this.defaultNetworkConfigIndex);
         // The native config is loaded only for a config marked valid. An invalid one is still
         // made active and goes through the remaining setup.
         if (this.settings.valid) {
            OblafenClientImpl.loadNativeConfig(this.settings);
         }

         // The active network is registered before fetchSettings runs inside
         // initWithNetworkConfig.
         OblafenApiController.getInstance().setActiveNetwork(this.settings);
         Log.log(new Object[]{"StartupTask: loadDirectory: loading configuration for ", this.settings.name});
         // The stub check and the settings fetch happen here; a stub config's IOException becomes
         // code 3 below.
         this.initWithNetworkConfig(this.defaultNetworkConfigIndex, this.settings);
         // The removal runs after initWithNetworkConfig, so it also discards hardware AMR values
         // copied there from SettingsStore. Below API level 17 these two keys are never kept.
         if (Build.VERSION.SDK_INT < 17) {
            Log.log(new Object[]{"StartupTask: loadDirectory: disabling AMR HW codecs since Android < 17"});
            this.settings.remove("codec.amr.androidhw");
            this.settings.remove("codec.amrwb.androidhw");
         }

         // The default list is used only when the config does not already set this key.
         if (this.settings.get("Client.AddPcomHeaderNumberList") == null) {
            this.settings.set("Client.AddPcomHeaderNumberList", "**88;**98;**97");
         }

         // Currently only logs; the config is left as it is.
         this.loadFileConfig(this.settings);
         // Set after all user overrides, so SettingsStore values cannot change the dump flag or
         // the reject status code 486.
         this.settings.set("sdump", "1");
         this.settings.set("CallManager.RejectStatusCode", "486");
         // With the force key set to "1", certificate verification is switched on even when a user
         // override turned it off earlier.
         if ("1".equals(this.settings.get("SSLSocket.VerifyCertificate.Force"))) {
            this.settings.set("SSLSocket.VerifyCertificate", "1");
         }

      } catch (IOException ioException) {
         Log.logExceptionDetails(ioException, new String[]{"StartupTask: loadDirectory: failed fetch settings"});
         throw new StartupException(3, "Failed to fetch settings directory");
      }
   }

   private void initStack() throws StartupException {
      try {
         // ClientSession must be initialized with the settings before listeners are registered.
         // Any throwable from either call, runtime errors included, becomes code 14.
         ClientSession.getInstance().init(this.settings, this.context);
         this.controller.registerListeners();
         Log.log("StartupTask: initStack: isProvisioned=", ClientSession.getClient().isProvisioned());
      } catch (Throwable throwable) {
         throwable.printStackTrace();
         throw new StartupException(14, "Failed to initialize");
      }
   }

   private int getDefaultNetworkConfigIndex() {
      // The stored index defaults to 0 and is clamped to 0 when it is past the end of the list.
      // For example, a stored 3 with only 2 configs loaded gives 0, and an empty list also gives
      // 0.
      int index = SettingsStore.getInstance().getIntSetting("SETTING_NETWORK_CONFIG", 0);
      if (index >= this.networkConfigs.size()) {
         Log.log(new Object[]{"StartupTask: getDefaultNetworkConfigIndex: ---WARNING-- Index is larger than size, defaulting to 0 (this might happen because one of the configs failed to load"});
         index = 0;
      }

      return index;
   }

   private void initWithNetworkConfig(int networkConfigIndex, NetworkConfig networkConfig) throws IOException {
      SettingsStore settingsStore = SettingsStore.getInstance();
      // Saved at once, so the index chosen for this run, including a clamped 0, becomes the stored
      // default for the next start.
      settingsStore.setSetting("SETTING_NETWORK_CONFIG", String.valueOf(networkConfigIndex));
      settingsStore.saveSettings();
      networkConfig.set("oblafen_root_folder", "/sdcard/OblafenService/");
      // Stub configs are rejected before anything is fetched; loadDirectory reports this as code
      // 3.
      if (networkConfig.stub) {
         throw new IOException("Stub mode not supported");
      } else {
         // The initialized flag is cleared before the fetch, which marks the session as not yet
         // initialized until initStack runs.
         ClientSession.initialized = false;
         networkConfig.fetchSettings(this.context);
         // A default shipped in the network config becomes the SettingsStore default, so a user
         // who never set the option inherits the config's value.
         String value = networkConfig.get("oblafen_options_enabled_default");
         if (value != null) {
            Log.log(new Object[]{"StartupTask: initWithNetworkConfig: set OBLAFEN_OPTIONS_ENABLED default to ", value});
            settingsStore.putDefault("oblafen_options_enabled", value);
         }

         // The stored option is copied only when the fetched config does not define it; a config
         // value always takes precedence here.
         value = settingsStore.get("oblafen_options_enabled");
         String configValue = networkConfig.get("oblafen_options_enabled");
         if (value != null && configValue == null) {
            networkConfig.set("oblafen_options_enabled", value);
            Log.log(new Object[]{"StartupTask: initWithNetworkConfig: set OBLAFEN_OPTIONS_ENABLED value to ", value});
         }

         // Only auto-configured networks change their URL. A null or "DEFAULT" result from
         // getAutoConfUrl leaves the config's own URL in place.
         if (networkConfig.autoConfig) {
            String autoConfUrl = this.getAutoConfUrl();
            if (autoConfUrl != null && !autoConfUrl.equalsIgnoreCase("DEFAULT")) {
               networkConfig.set("RCSe.Autoconfig.URL", autoConfUrl);
            }
         }

         networkConfig.set("VoiceEngine", "summit");
         value = SettingsStore.getInstance().get("VOLTE_PUBLICATION_SETTING");
         if (value != null) {
            networkConfig.set("VOLTE_PUBLICATION_SETTING", value);
         }

         value = SettingsStore.getInstance().get("Volte.PComHeader");
         Log.logMessage("StartupTask: initWithNetworkConfig: ", "Volte.PComHeader", "=", value);
         if (value != null) {
            // Keys guarded only by a null test copy even an empty stored string over the config
            // value. Keys guarded by TextUtils.isEmpty or a length test ignore empty strings.
            networkConfig.set("Volte.PComHeader", value);
         }

         value = SettingsStore.getInstance().get("Timer.ReRegister");
         Log.logMessage("StartupTask: initWithNetworkConfig: ", "Timer.ReRegister", "=", value);
         if (value != null) {
            networkConfig.set("Timer.ReRegister", value);
         }

         value = SettingsStore.getInstance().get("MediaDialog.DTMF");
         Log.logMessage("StartupTask: initWithNetworkConfig: ", "MediaDialog.DTMF", "=", value);
         if (value != null) {
            networkConfig.set("MediaDialog.DTMF", value);
         }

         // When the build disables thumbnails, the user's stored thumbnail choice is ignored
         // entirely.
         if (this.clientConfig.disableFtThumbnail) {
            networkConfig.set("RCS_SEND_FT_THUMBNAIL", "false");
         } else {
            value = SettingsStore.getInstance().get("RCS_SEND_FT_THUMBNAIL");
            if (value != null) {
               networkConfig.set("RCS_SEND_FT_THUMBNAIL", value);
            }
         }

         // Both branches remove the extra scheme first; only the branch that does not omit it sets
         // it again, to a fixed value.
         if (this.clientConfig.omitServiceScheme) {
            networkConfig.remove("ServiceScheme.Extra");
         } else {
            networkConfig.remove("ServiceScheme.Extra");
            networkConfig.set("ServiceScheme.Extra", "Commercial");
         }

         value = SettingsStore.getInstance().get("RCS_VIDEOSHARE_BITRATE");
         // Forced to "0" when the network is auto-configured or nothing is stored. For example, a
         // stored "512" is used only on manually configured networks, and the same value goes to
         // both the inbound and outbound keys.
         if (value == null || networkConfig.autoConfig) {
            value = "0";
         }

         networkConfig.set("Debug.ForceKbpsIn", value);
         networkConfig.set("Debug.ForceKbpsOut", value);
         // Video debug overrides are honoured only in builds that enable videoDebugOptions, and
         // only when the stored dump value is non-empty.
         if (this.clientConfig.videoDebugOptions) {
            value = SettingsStore.getInstance().get("Android.VideoIn.YuvDump");
            if (value != null && value.length() > 0) {
               networkConfig.set("Android.VideoIn.YuvDump", value);
            }
         }

         // The next two overrides apply only to this exact product name; other builds keep the
         // config values.
         if ("beammeto_volte".equals(this.clientConfig.productName)) {
            value = SettingsStore.getInstance().get("Sip.SigComp");
            if (value != null) {
               networkConfig.set("Sip.SigComp", value);
            }

            value = SettingsStore.getInstance().get("MediaDialog.100rel");
            if (value != null) {
               networkConfig.set("MediaDialog.100rel", value);
            }
         }

         // Only the exact string "1" is copied, so a stored "0" cannot turn this option off.
         if ("beammeto_nsn".equals(this.clientConfig.productName)) {
            value = SettingsStore.getInstance().get("RCS.IMDN.ForceEnable");
            if ("1".equals(value)) {
               networkConfig.set("RCS.IMDN", value);
            }
         }

         // One stored frame rate is written to the general key and to each per-resolution key, so
         // all resolutions share the same cap.
         if (this.clientConfig.videoDebugOptions) {
            value = SettingsStore.getInstance().get("VideoMediaSession.MaxFPS");
            if (value != null) {
               networkConfig.set("Android.MaxFrameRate", value);
               networkConfig.set("VideoMediaSession.MaxFPS", value);
               networkConfig.set("VideoMediaSession.MaxFPS.QCIF", value);
               networkConfig.set("VideoMediaSession.MaxFPS.QVGA", value);
               networkConfig.set("VideoMediaSession.MaxFPS.CIF", value);
               networkConfig.set("VideoMediaSession.MaxFPS.VGA", value);
            }
         }

         value = SettingsStore.getInstance().get("oblafen_record_pcap_trace");
         if (value != null) {
            networkConfig.set("oblafen_record_pcap_trace", value);
         }

         networkConfig.set("RcsGroupChatNew", "1");
         // When the device has hardware echo cancellation, the engine's own echo cancellation is
         // switched off by setting it to "0".
         boolean hardwareAecSupported = DeviceQuirks.isHardwareAECSupported();
         Log.logMessage("StartupTask: isHardwareAECSupported=", hardwareAecSupported);
         if (hardwareAecSupported) {
            networkConfig.set("wave.AEC", "0");
         }

         value = SettingsStore.getInstance().get("codec.h264.rc");
         if (value != null) {
            networkConfig.set("codec.h264.rc", value);
         }

         // The loss pattern is applied only while simulation is enabled in the preferences, and
         // only when a pattern is stored.
         if (PreferencesController.isPacketLossSimulationEnabled(this.context)) {
            value = PreferencesController.getPreference(this.context, "USER_PREF_PACKETLOSS_PATTERN", (String)null);
            if (value != null) {
               networkConfig.set("SocketSendSimulation.rule", value);
            }
         }

         value = SettingsStore.getInstance().get("Codec.H264.Bitrate");
         if (value != null && value.length() > 0) {
            networkConfig.set("Codec.H264.Bitrate", value);
         }

         value = SettingsStore.getInstance().get("MediaDialog.RTPDemux");
         if (value != null && value.length() > 0) {
            networkConfig.set("MediaDialog.RTPDemux", value);
            // Turning demultiplexing off with "0" also removes its thread setting, so no demux
            // thread key remains.
            if ("0".equals(value)) {
               networkConfig.remove("MediaDialog.RTPDemux.Thread");
            }
         }

         networkConfig.set("VideoFilter", "6");
         // The credentials override the provisioned ones only when file transfer over HTTP is
         // enabled and both stored strings are non-empty; a user name alone is ignored.
         if (networkConfig.getIntSetting("Client.FtHttp", 0) == 1) {
            String userName = SettingsStore.getInstance().get("RCS_FT_HTTP_USERNAME");
            String password = SettingsStore.getInstance().get("RCS_FT_HTTP_PASSWORD");
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
               networkConfig.set("OverrideOma[APPLICATION/IM/ftHTTPCSUser]", userName);
               networkConfig.set("OverrideOma[APPLICATION/IM/ftHTTPCSPwd]", password);
            }
         }

         value = SettingsStore.getInstance().get("RCS_SMS_CONVERGED_INBOX");
         if (value != null) {
            networkConfig.set("RCS_SMS_CONVERGED_INBOX", value);
         }

         value = SettingsStore.getInstance().get("VideoCall.BW.AS");
         if (value != null) {
            networkConfig.set("VideoCall.BW.AS", value);
         }

         // The stored UUID is reused only when the config asks for a persistent instance, so the
         // identity stays the same across restarts.
         if ("1".equals(networkConfig.get("STACK_PERSISTENT_SIPINSTANCE"))) {
            String sipInstanceUuid = SettingsStore.getInstance().get("Stack.SipInstance.UUID");
            Log.logMessage("StartupTask: initWithNetworkConfig: sipInstanceUUID=", sipInstanceUuid);
            if (!TextUtils.isEmpty(sipInstanceUuid)) {
               networkConfig.set("Stack.SipInstance.UUID", sipInstanceUuid);
            }
         }

         // The app-named folder from getDownloadFolder is the fallback only when the config does
         // not name a download folder.
         if (networkConfig.get("RCS.Chat.LargeMode.DownloadFolder") == null) {
            networkConfig.set("RCS.Chat.LargeMode.DownloadFolder", getDownloadFolder(this.context));
         }

         value = SettingsStore.getInstance().get("OverrideOMA[APPLICATION/CPM/MessageStore/UserName]");
         if (value != null) {
            networkConfig.set("OverrideOMA[APPLICATION/CPM/MessageStore/UserName]", value);
         }

         value = SettingsStore.getInstance().get("OverrideOMA[APPLICATION/CPM/MessageStore/UserPwd]");
         if (value != null) {
            networkConfig.set("OverrideOMA[APPLICATION/CPM/MessageStore/UserPwd]", value);
         }

         // Missing stored values default to "0". "1" selects rfc5367 discovery under both key
         // spellings; any other value disables discovery, keeps capabilities always on and turns
         // presence off.
         if (this.clientConfig.presenceDiscoveryConfigurable) {
            String presenceDiscovery = SettingsStore.getInstance().get("RCS_CAPABILITY_DISCOVERY_VIA_PRESENCE");
            value = presenceDiscovery;
            if (presenceDiscovery == null) {
               value = "0";
            }

            networkConfig.set("RCS_CAPABILITY_DISCOVERY_VIA_PRESENCE", value);
            if ("1".equals(value)) {
               networkConfig.set("discovery_mechanism", "rfc5367");
               networkConfig.set("DISCOVERY_MECHANISM", "rfc5367");
            } else {
               networkConfig.set("discovery_mechanism", "none");
               networkConfig.set("DISCOVERY_MECHANISM", "none");
               networkConfig.set("RCS_CAPS_ALWAYS_ON", "1");
               networkConfig.set("Client.Presence", "0");
            }
         }

         // The statistics flag is set just before this test, so the file path default applies
         // whenever the config does not name a file.
         networkConfig.set("CallMgr.CallStats", "1");
         if ("1".equals(networkConfig.get("CallMgr.CallStats")) && networkConfig.get("CallMgr.CallStats.File") == null) {
            networkConfig.set("CallMgr.CallStats.File", "/sdcard/call_stats.log");
         }

         value = SettingsStore.getInstance().get("verizon.spc.e911");
         if (!TextUtils.isEmpty(value)) {
            networkConfig.set("verizon.spc.e911", value);
         }

         value = SettingsStore.getInstance().get("MediaDialog.SRTP");
         if (value != null && value.length() > 0) {
            networkConfig.set("MediaDialog.SRTP", value);
         }

         value = SettingsStore.getInstance().get("JitterBuffer.MinSize");
         if (value != null && value.length() > 0) {
            networkConfig.set("JitterBuffer.MinSize", value);
         }

         value = SettingsStore.getInstance().get("JitterBuffer.MaxSize");
         if (value != null && value.length() > 0) {
            networkConfig.set("JitterBuffer.MaxSize", value);
         }

         // Devices without telephony report a tablet handset model.
         if (!UIController.hasTelephony(this.context)) {
            networkConfig.set("Android.Device.HandsetModel", "AndroidTablet");
         }

         // Choosing the hardware encoder also turns single-NAL mode off.
         if (PreferencesController.getBooleanPreference(this.context, "USER_PREF_VIDEO_HW_ENCODER", false)) {
            networkConfig.set("Android.hwH264", "1");
            networkConfig.set("H264.SingleNalMode", "0");
         }

         // Probe builds replace both sync timers with 7200 whatever the config or the user set.
         if (this.clientConfig.probeEnabled) {
            Log.logMessage("StartupTask: probes enabled !! delay all imap sync timers");
            networkConfig.set("MessageStore.ImapSyncPeriod", "7200");
            networkConfig.set("MessageStore.ImapMinDelay", "7200");
         }

         // Each stored codec switch, when present, replaces the config's value for that codec.
         value = SettingsStore.getInstance().get("Codec.AMRWB");
         if (value != null) {
            networkConfig.set("Codec.AMRWB", value);
         }

         value = SettingsStore.getInstance().get("Codec.AMR");
         if (value != null) {
            networkConfig.set("Codec.AMR", value);
         }

         value = SettingsStore.getInstance().get("Codec.G711");
         if (value != null) {
            networkConfig.set("Codec.G711", value);
         }

         value = SettingsStore.getInstance().get("Codec.OPUS");
         if (value != null) {
            networkConfig.set("Codec.OPUS", value);
         }

         value = SettingsStore.getInstance().get("Codec.VP8");
         if (value != null) {
            networkConfig.set("Codec.VP8", value);
         }

         value = SettingsStore.getInstance().get("H264");
         if (value != null) {
            networkConfig.set("H264", value);
         }

         // One stored resolution sets both the preferred call resolution and the device maximum.
         value = SettingsStore.getInstance().get("VIDEO_CALL_PREFERRED_RESOLUTION");
         if (value != null) {
            networkConfig.set("Android.VideoCallRes", value);
            networkConfig.set("Device.MaxResolution", value);
         }

         // The stored certificate flag drives both the certificate setting and socket
         // verification; loadDirectory may still force verification on afterwards.
         value = SettingsStore.getInstance().get("TLS.Certificate.Enabled");
         if (value != null) {
            networkConfig.set("TLS.Certificate.Enabled", value);
            networkConfig.set("SSLSocket.VerifyCertificate", value);
         }

         // Only "1" enables the client certificate, and it is always referred to by the fixed
         // alias clientcert.
         if ("1".equals(SettingsStore.getInstance().get("TLS.Cert.Client.Enabled"))) {
            networkConfig.set("TLS.Cert.Client", "clientcert");
            networkConfig.set("TLS.Cert.Client.Enabled", "1");
         }

         if ("1".equals(SettingsStore.getInstance().get("SSL.FORCE_SSL_1_2"))) {
            networkConfig.set("SSL.VERSION", "TLSv1_2");
         }

         // The device type preference is copied only when the config turns on this provisioning
         // mode.
         if ("1".equals(networkConfig.get("VerizonSPC.Provisioning"))) {
            value = PreferencesController.getPreference(this.context, "DATA_PROV_PRID", (String)null);
            if (value != null) {
               networkConfig.set("VerizonSpc.DeviceType", value);
            }
         }

         value = SettingsStore.getInstance().get("VerizonSPC.UseProd");
         if ("1".equals(value)) {
            networkConfig.set("VerizonSPC.UseProd", value);
         }

         value = SettingsStore.getInstance().get("Verizon.SPC.PIN");
         if ("1".equals(value)) {
            networkConfig.set("Verizon.SPC.PIN", value);
         }

         // Stored "1" maps to "5" and any other present value maps to "1". For example, a stored
         // "0" becomes "1", and an absent key leaves the config alone.
         value = SettingsStore.getInstance().get("Verizon.SPC");
         if (value != null) {
            if ("1".equals(value)) {
               networkConfig.set("Verizon.SPC", "5");
            } else {
               networkConfig.set("Verizon.SPC", "1");
            }
         }

         value = SettingsStore.getInstance().get("XCAPAuthenticationSecret");
         if (!TextUtils.isEmpty(value)) {
            networkConfig.set("OverrideOma[APPLICATION/XDMS/XCAPAuthenticationSecret]", value);
         }

         // Below API level 17 loadDirectory removes this key and the next one again after this
         // method returns.
         value = SettingsStore.getInstance().get("codec.amr.androidhw");
         if (!TextUtils.isEmpty(value)) {
            networkConfig.set("codec.amr.androidhw", value);
         }

         value = SettingsStore.getInstance().get("codec.amrwb.androidhw");
         if (!TextUtils.isEmpty(value)) {
            networkConfig.set("codec.amrwb.androidhw", value);
         }

         value = SettingsStore.getInstance().get("DialogEvent.Subscribe");
         if (!TextUtils.isEmpty(value)) {
            networkConfig.set("DialogEvent.Subscribe", value);
         }

         value = SettingsStore.getInstance().get("VZW_SPC_IP_ADDRESS");
         if (!TextUtils.isEmpty(value)) {
            networkConfig.set("VZW_SPC_IP_ADDRESS", value);
         }

         value = SettingsStore.getInstance().get("VZW_WEBGW_IP_ADDRESS");
         if (!TextUtils.isEmpty(value)) {
            networkConfig.set("VZW_WEBGW_IP_ADDRESS", value);
         }

         value = SettingsStore.getInstance().get("Client.ForceOttStack");
         if (!TextUtils.isEmpty(value)) {
            networkConfig.set("Client.ForceOttStack", value);
         }

         value = SettingsStore.getInstance().get("Client.ForceVMAPinProv");
         if (!TextUtils.isEmpty(value)) {
            networkConfig.set("Client.ForceVMAPinProv", value);
         }

      }
   }

   private static String getDownloadFolder(Context context) {
      // Builds the path from the app_name string resource, so the folder name follows the
      // localized app name.
      return "/sdcard/" + context.getString(R.string.app_name) + "/";
   }

   private String getAutoConfUrl() {
      String autoConfUrl;
      // Returns null when the build has no URL list, which initWithNetworkConfig treats as leaving
      // the config URL alone.
      if (this.clientConfig.autoconfigUrls != null && this.clientConfig.autoconfigUrls.size() != 0) {
         autoConfUrl = SettingsStore.getInstance().get("RCSe.Autoconfig.URL");
         Iterator urlIterator = this.clientConfig.autoconfigUrls.iterator();
         boolean found = false;

         // The outer loop runs exactly once and ends at the break below.
         while(true) {
            boolean isPartOfList = found;

            // Scans the whole list and becomes true if any entry equals the stored URL. A null
            // stored URL never matches, because the call is url.equals(null).
            while(urlIterator.hasNext()) {
               String url = (String)urlIterator.next();
               if (url.equals(autoConfUrl)) {
                  isPartOfList = true;
               }

               found = isPartOfList;
            }

            Log.logMessage("StartupTask: getAutoConfUrl: autoConfUrl=", autoConfUrl, ", isPartOfList=", isPartOfList);
            // A URL not in the list is replaced by the first list entry and saved, so a later
            // start finds a listed value. For example, a stale stored URL becomes entry 0.
            if (!isPartOfList) {
               autoConfUrl = (String)this.clientConfig.autoconfigUrls.get(0);
               SettingsStore.getInstance().setSetting("RCSe.Autoconfig.URL", autoConfUrl);
               SettingsStore.getInstance().saveSettings();
            }

            boolean isDefaultUrl;
            if ("DEFAULT".equals(autoConfUrl)) {
               isDefaultUrl = true;
            } else {
               isDefaultUrl = false;
            }

            // The operator-specific formatting below runs only when this config flag is exactly
            // "1".
            boolean usesOperatorFormatting = "1".equals(this.settings.get("RCSe.Autoconfig.Vodafone"));
            Log.logMessage("StartupTask: getAutoConfUrl: isDefaultUrl=", isDefaultUrl, ", usesNorthwindAcsUrlFormatting=", usesOperatorFormatting);
            // Formatting is skipped for one product name, when the flag is off, and when the URL
            // is the literal DEFAULT.
            if (!"beammeto_chile_acs_st".equals(this.clientConfig.productName) && usesOperatorFormatting && !isDefaultUrl) {
               TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
               // Without a TelephonyManager the operator cannot be read, so the URL chosen above
               // is returned unchanged.
               if (telephonyManager == null) {
                  Log.logMessage("StartupTask: getAutoConfUrl: TelephonyManager == null");
               } else {
                  String simOperator = telephonyManager.getSimOperator();
                  Log.logMessage("StartupTask: getAutoConfUrl: mccmnc=", simOperator);
                  // For this product the 3GPP host for the SIM operator is followed by two fixed
                  // fallbacks. The second is built from "53001": MCC 530, and MNC "01" padded to
                  // "001".
                  if ("beammeto_vfe_nz_acs".equals(this.clientConfig.productName)) {
                     autoConfUrl = buildAcsUrl(simOperator) + ",config." + simOperator + ".rcse";
                     autoConfUrl = autoConfUrl + "," + buildAcsUrl("53001");
                     Log.logMessage("StartupTask: getAutoConfUrl: NZ trial build ACS URL =", autoConfUrl);
                  } else {
                     String candidateUrl = autoConfUrl;
                     String operatorUrl;
                     if (simOperator != null) {
                        candidateUrl = autoConfUrl;
                        // Under this operator prefix, a preproduction URL is replaced by the
                        // operator-specific preproduction host plus a fallback. A null candidate
                        // falls back to the stored URL.
                        if (simOperator.startsWith("234")) {
                           boolean isDefault = "DEFAULT".equals(autoConfUrl);
                           boolean isPreproduction = "prepro.config.23415.rcse".equals(autoConfUrl);
                           operatorUrl = null;
                           if (isDefault) {
                              operatorUrl = "config." + simOperator + ".rcse";
                              operatorUrl += ",config.21401.rcse.northwind.example";
                           }

                           candidateUrl = operatorUrl;
                           if (isPreproduction) {
                              operatorUrl = "prepro.config." + simOperator + ".rcse";
                              operatorUrl += ",prepro.config.21401.rcse.northwind.example";
                              candidateUrl = operatorUrl;
                           }

                           Log.logMessage("StartupTask: getAutoConfUrl: Northwind UK network detected, changing ACS URL to ", candidateUrl);
                           if (candidateUrl == null) {
                              candidateUrl = autoConfUrl;
                           }
                        }
                     }

                     operatorUrl = candidateUrl;
                     if (simOperator != null) {
                        operatorUrl = candidateUrl;
                        // Under this prefix the URL is rewritten only when isDefaultUrl holds;
                        // otherwise the previous candidate passes through.
                        if (simOperator.startsWith("262")) {
                           if (isDefaultUrl) {
                              operatorUrl = "config." + simOperator + ".rcse" + ",config.21401.rcse.northwind.example";
                              Log.logMessage("StartupTask: getAutoConfUrl: Northwind DE network detected, use only the following URL", operatorUrl);
                           } else {
                              operatorUrl = candidateUrl;
                           }
                        }
                     }

                     candidateUrl = operatorUrl;
                     if (simOperator != null) {
                        candidateUrl = operatorUrl;
                        // Same pattern for this prefix: a single operator-specific host replaces
                        // the candidate only when isDefaultUrl holds.
                        if (simOperator.startsWith("530")) {
                           candidateUrl = operatorUrl;
                           if (isDefaultUrl) {
                              candidateUrl = "config." + simOperator + ".rcse";
                              Log.logMessage("StartupTask: getAutoConfUrl: Northwind NZ network detected, use only the following URL", candidateUrl);
                           }
                        }
                     }

                     // The fixed fallback host wins only for an operator outside the four listed
                     // prefixes and when isDefaultUrl holds.
                     if (this.isCountryWithoutAcs(simOperator) && isDefaultUrl) {
                        autoConfUrl = "config.21401.rcse.northwind.example";
                        Log.logMessage("StartupTask: getAutoConfUrl: MCC detected as a country without ACS, force ACS URL to: ", autoConfUrl);
                     } else {
                        autoConfUrl = candidateUrl;
                     }

                     // Requires more than three characters so that buildAcsUrl has a non-empty MNC
                     // before it prepends the 3GPP host.
                     if (isDefaultUrl && !"DEFAULT".equals(autoConfUrl) && simOperator != null && simOperator.length() > 3) {
                        autoConfUrl = buildAcsUrl(simOperator) + "," + autoConfUrl;
                     }
                  }
               }
            }

            Log.logMessage("StartupTask: getAutoConfUrl: result=", autoConfUrl);
            break;
         }
      } else {
         Log.logMessage("StartupTask: getAutoConfUrl: no ACS URL list, return null");
         autoConfUrl = null;
      }

      // Either null, the validated stored URL, or a comma-separated list of hosts built above.
      return autoConfUrl;
   }

   // Builds the 3GPP auto-configuration host from an MCC/MNC string.
   private static String buildAcsUrl(String mccMnc) {
      // mccMnc needs at least three characters or substring throws. The first three are the MCC
      // and the rest is the MNC.
      String mcc = mccMnc.substring(0, 3);
      String mnc = mccMnc.substring(3);
      String paddedMnc = mnc;
      // A two-digit MNC is padded to three digits. For example, "23415" gives MCC 234 and MNC
      // "015".
      if (mnc.length() == 2) {
         paddedMnc = "0" + mnc;
      }

      String finalMnc = paddedMnc;
      // A one-digit MNC gets two zeros, so "5" becomes "005". A three-digit MNC such as the "260"
      // in "310260" is left unchanged.
      if (paddedMnc.length() == 1) {
         finalMnc = "00" + paddedMnc;
      }

      // The MNC and MCC segments are placed in the 3GPP public network domain in that order.
      return "config.rcs.mnc" + finalMnc + ".mcc" + mcc + ".pub.3gppnetwork.org";
   }

   private boolean isCountryWithoutAcs(String mccMnc) {
      boolean withoutAcs;
      // True for any non-null code outside the four listed MCC prefixes. For example, "20801" is
      // true, "26201" is false, and null is false.
      if (mccMnc != null && !mccMnc.startsWith("214") && !mccMnc.startsWith("262") && !mccMnc.startsWith("234") && !mccMnc.startsWith("530")) {
         withoutAcs = true;
      } else {
         withoutAcs = false;
      }

      return withoutAcs;
   }

   private void loadFileConfig(NetworkConfig networkConfig) {
      // Only logs; the passed config is not changed.
      Log.log(new Object[]{"StartupTask: loadFileConfig"});
   }
}
