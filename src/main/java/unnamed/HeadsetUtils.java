/*
 * Picks the audio output device to treat as the push-to-talk headset and builds a status map
 * describing it. findHeadsetDevice keeps outputs of the Bluetooth headset types and orders them
 * with DeviceComparator. It returns the first one whose product name matches a known remote
 * pattern or equals the name saved under "buttonHeadsetName" in the "ptt" preferences.
 * buildHeadsetStatus reports that device as a fixed headset remote when one is found. Otherwise it
 * reports the first Bluetooth or wired output and the paired remote from
 * HeadsetButtonHandler.findPairedState. Both paths add battery-optimisation and
 * background-restriction flags.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class HeadsetUtils {
    // Bluetooth SCO, Bluetooth A2DP and BLE headset output types
    public static final List HEADSET_DEVICE_TYPES = CollectionUtils.listOf(new Integer[]{7, 8, 26});

    // First Bluetooth headset that is a known remote model or carries the saved headset name
    public static AudioDeviceInfo findHeadsetDevice(Context context) {
        // The getClass calls on context and on the audio service serve only as null checks that
        // fail fast.
        context.getClass();
        Object systemService = context.getSystemService("audio");
        systemService.getClass();
        AudioManager audioManager = (AudioManager) systemService;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ptt", 0);
        String string = sharedPreferences.getString("buttonHeadsetName", "");
        // The saved name is normalised to the empty string, so the isBlank and equalsIgnoreCase
        // checks below never see null.
        if (string == null) {
            string = "";
        }
        // Flag 2 is AudioManager.GET_DEVICES_OUTPUTS, so only output devices are considered.
        AudioDeviceInfo[] devices = audioManager.getDevices(2);
        devices.getClass();
        ArrayList arrayList = new ArrayList();
        for (AudioDeviceInfo audioDeviceInfo : devices) {
            if (HEADSET_DEVICE_TYPES.contains(Integer.valueOf(audioDeviceInfo.getType()))) {
                arrayList.add(audioDeviceInfo);
            }
        }
        DeviceComparator deviceComparator = new DeviceComparator(audioManager);
        Iterable asIterable;
        // Lists of zero or one device skip sorting. Larger lists are copied, sorted by
        // DeviceComparator and wrapped, and that order decides which matching device wins.
        if (arrayList.size() <= 1) {
            asIterable = CollectionUtils.asIterable(arrayList);
        } else {
            Object[] array = arrayList.toArray(new Object[0]);
            array.getClass();
            if (array.length > 1) {
                Arrays.sort(array, deviceComparator);
            }
            asIterable = Arrays.asList(array);
            asIterable.getClass();
        }
        Iterator it = asIterable.iterator();
        Object next = null;
        // Stops at the first matching device. When the iterator runs out, next stays null and null
        // is returned.
        while (true) {
            if (it.hasNext()) {
                Object next2 = it.next();
                AudioDeviceInfo audioDeviceInfo2 = (AudioDeviceInfo) next2;
                CompiledRegex dxRingtok = DeviceNamePatterns.DX_RINGTOK;
                String productName = audioDeviceInfo2.getProductName().toString();
                productName.getClass();
                dxRingtok.getClass();
                Object str = null;
                // find() accepts a pattern match anywhere inside the product name, not only a full
                // match.
                if (dxRingtok.pattern.matcher(productName).find()) {
                    str = "DOXX DX-RINGTok";
                } else {
                    CompiledRegex vzCbe50 = DeviceNamePatterns.VZ_CBE50;
                    vzCbe50.getClass();
                    if (vzCbe50.pattern.matcher(productName).find()) {
                        str = "벨루젠 VZ-CBE50";
                    }
                }
                // A device is skipped when no pattern matched and either the saved name is blank
                // or differs ignoring case. For example, a saved name "my headset" still selects a
                // product named "My Headset". A blank saved name lets only pattern matches count.
                if (str == null && (StringsKt.isBlank(string) || !productName.equalsIgnoreCase(string))) {
                    continue;
                } else {
                    next = next2;
                }
            }
            break;
        }
        return (AudioDeviceInfo) next;
    }

    public static LinkedHashMap buildHeadsetStatus(Context context) {
        String str;
        context.getClass();
        Object systemService = context.getSystemService("audio");
        systemService.getClass();
        AudioManager audioManager = (AudioManager) systemService;
        AudioDeviceInfo[] devices = audioManager.getDevices(2);
        devices.getClass();
        int length = devices.length;
        int i = 0;
        AudioDeviceInfo audioDeviceInfo;
        // Takes the first Bluetooth headset-type output in getDevices order, which is unsorted
        // unlike in findHeadsetDevice. It is null when there is none.
        while (true) {
            if (i >= length) {
                audioDeviceInfo = null;
                break;
            }
            audioDeviceInfo = devices[i];
            if (HEADSET_DEVICE_TYPES.contains(Integer.valueOf(audioDeviceInfo.getType()))) {
                break;
            }
            i++;
        }
        AudioDeviceInfo audioDeviceInfo2;
        // Wired or USB outputs are searched only when no Bluetooth headset exists.
        // audioDeviceInfo2 is therefore the Bluetooth device when present, otherwise the first
        // wired one.
        if (audioDeviceInfo == null) {
            int length2 = devices.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length2) {
                    audioDeviceInfo2 = null;
                    break;
                }
                audioDeviceInfo2 = devices[i2];
                // wired headset, wired headphones and USB headset output types
                if (CollectionUtils.listOf(new Integer[]{3, 4, 22}).contains(Integer.valueOf(audioDeviceInfo2.getType()))) {
                    break;
                }
                i2++;
            }
        } else {
            audioDeviceInfo2 = audioDeviceInfo;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ptt", 0);
        // This saved descriptor is used as remoteId only when no paired remote is known.
        String string = sharedPreferences.getString("remoteDescriptor", "");
        if (string == null) {
            string = "";
        }
        HeadsetState findPairedState = HeadsetButtonHandler.findPairedState(context);
        int remoteCount = findPairedState.remoteCount;
        RemoteDescriptor remoteDescriptor = findPairedState.remote;
        // A device found by findHeadsetDevice takes precedence; in that case the paired-remote
        // state read above goes unused.
        AudioDeviceInfo findHeadsetDevice = findHeadsetDevice(context);
        if (findHeadsetDevice != null) {
            // Battery optimisation exemption for this package and background restriction are
            // reported identically in both branches.
            KeyValue[] keyValueArr = new KeyValue[2];
            Object systemService2 = context.getSystemService("power");
            systemService2.getClass();
            keyValueArr[0] = new KeyValue("batteryUnrestricted", Boolean.valueOf(((PowerManager) systemService2).isIgnoringBatteryOptimizations(context.getPackageName())));
            Object systemService3 = context.getSystemService("activity");
            systemService3.getClass();
            keyValueArr[1] = new KeyValue("backgroundRestricted", Boolean.valueOf(((ActivityManager) systemService3).isBackgroundRestricted()));
            Map mapOf = Maps.mapOf(keyValueArr);
            // In the headset branch every connection flag is fixed to true. Ids come from the
            // device id: an id of 12 gives headsetId "12", and remoteId is Strings.concat of
            // "headset:" and 12.
            KeyValue[] keyValueArr2 = new KeyValue[11];
            keyValueArr2[0] = new KeyValue("connected", Boolean.TRUE);
            keyValueArr2[1] = new KeyValue("name", findHeadsetDevice.getProductName().toString());
            keyValueArr2[2] = new KeyValue("bluetoothConnected", Boolean.TRUE);
            keyValueArr2[3] = new KeyValue("headsetId", String.valueOf(findHeadsetDevice.getId()));
            keyValueArr2[4] = new KeyValue("controlKind", "headset");
            keyValueArr2[5] = new KeyValue("remoteSupported", Boolean.TRUE);
            keyValueArr2[6] = new KeyValue("remoteConfigured", true);
            keyValueArr2[7] = new KeyValue("remoteConnected", true);
            keyValueArr2[8] = new KeyValue("remoteId", Strings.concat("headset:", findHeadsetDevice.getId()));
            CompiledRegex dxRingtok = DeviceNamePatterns.DX_RINGTOK;
            String productName = findHeadsetDevice.getProductName().toString();
            productName.getClass();
            dxRingtok.getClass();
            CharSequence charSequence = null;
            // The remote name is a fixed display name when a pattern matches, otherwise the
            // device's own product name. A fixed suffix is then appended to either.
            if (dxRingtok.pattern.matcher(productName).find()) {
                str = "DOXX DX-RINGTok";
            } else {
                CompiledRegex vzCbe50 = DeviceNamePatterns.VZ_CBE50;
                vzCbe50.getClass();
                str = vzCbe50.pattern.matcher(productName).find() ? "벨루젠 VZ-CBE50" : null;
            }
            if (str != null) {
                charSequence = str;
            }
            if (charSequence == null) {
                charSequence = findHeadsetDevice.getProductName();
            }
            keyValueArr2[9] = new KeyValue("remoteName", charSequence + " 멀티버튼");
            keyValueArr2[10] = new KeyValue("remoteStatusLabel", "멀티버튼 입력 미확인");
            // Maps.plus merges the two-entry flag map with the status map.
            return Maps.plus(mapOf, Maps.mapOf(keyValueArr2));
        }
        KeyValue[] keyValueArr3 = new KeyValue[2];
        Object systemService4 = context.getSystemService("power");
        systemService4.getClass();
        keyValueArr3[0] = new KeyValue("batteryUnrestricted", Boolean.valueOf(((PowerManager) systemService4).isIgnoringBatteryOptimizations(context.getPackageName())));
        Object systemService5 = context.getSystemService("activity");
        systemService5.getClass();
        keyValueArr3[1] = new KeyValue("backgroundRestricted", Boolean.valueOf(((ActivityManager) systemService5).isBackgroundRestricted()));
        Map mapOf2 = Maps.mapOf(keyValueArr3);
        // The fallback map has nine entries and no controlKind.
        KeyValue[] keyValueArr4 = new KeyValue[9];
        // connected is true for any Bluetooth or wired output, while bluetoothConnected needs the
        // Bluetooth search to have succeeded.
        keyValueArr4[0] = new KeyValue("connected", Boolean.valueOf(audioDeviceInfo2 != null));
        CharSequence charSequence2 = null;
        // A fixed placeholder name is used when there is no device or its product name is null.
        keyValueArr4[1] = new KeyValue("name", audioDeviceInfo2 == null || (charSequence2 = audioDeviceInfo2.getProductName()) == null ? "연결된 이어셋 없음" : charSequence2.toString());
        keyValueArr4[2] = new KeyValue("bluetoothConnected", Boolean.valueOf(audioDeviceInfo != null));
        keyValueArr4[3] = new KeyValue("headsetId", audioDeviceInfo2 == null ? "" : String.valueOf(audioDeviceInfo2.getId()));
        keyValueArr4[4] = new KeyValue("remoteSupported", Boolean.TRUE);
        keyValueArr4[5] = new KeyValue("remoteConfigured", findPairedState.keyBound);
        // A paired descriptor or a positive remote count marks the remote as connected.
        keyValueArr4[6] = new KeyValue("remoteConnected", Boolean.valueOf(remoteDescriptor != null || remoteCount > 0));
        // The id is the descriptor's own when one exists. It is empty when only the count is
        // positive, and otherwise comes from the saved "remoteDescriptor" preference.
        keyValueArr4[7] = new KeyValue("remoteId", remoteDescriptor != null ? remoteDescriptor.descriptor : (remoteDescriptor != null || remoteCount > 0) ? "" : string);
        String remoteName;
        // The name comes from the descriptor. Failing that, a count above one, such as 3, yields a
        // message formatted by Strings.format around the count. Otherwise the saved "remoteName"
        // is used, with a fixed placeholder when none is stored.
        if (remoteDescriptor != null) {
            remoteName = remoteDescriptor.name;
        } else if (remoteCount > 1) {
            remoteName = Strings.format(remoteCount, "SELRUMI ", "개 · 사용할 버튼을 등록하세요");
        } else {
            remoteName = sharedPreferences.getString("remoteName", "연결된 리모컨 없음");
            if (remoteName == null) {
                remoteName = "";
            }
        }
        keyValueArr4[8] = new KeyValue("remoteName", remoteName);
        return Maps.plus(mapOf2, Maps.mapOf(keyValueArr4));
    }
}
