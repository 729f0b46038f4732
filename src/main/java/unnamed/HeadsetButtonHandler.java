/*
 * Decides whether a key event from an input device is consumed as a push-to-talk remote button,
 * and learns which device and key code act as that remote by storing them in the "ptt"
 * preferences. handleKeyEvent takes the first key-down of a press either during a learning window
 * or, for a device event, when findPairedState reports an unbound remote candidate matching the
 * device. It then saves the remote, posts a status event and a message event to the main thread,
 * and may record the press in pendingKey. The key-up of a recorded press is swallowed and clears
 * the record. findPairedState combines the currently attached input devices with the stored
 * preferences.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public abstract class HeadsetButtonHandler {

    /**
     * state holds the KeyPress already handled; equality on down time, descriptor and key code
     * identifies later events of the same press.
     */
    public static final ServiceHook pendingKey = new ServiceHook(28, false);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Deadline in elapsedRealtime; while the clock is below it, any headset key is learned without
     * the paired-device checks. Zero means no window.
     */
    public static long suppressUntilMs;

    /**
     * Returns true when the event should be consumed. Outside the learning window a non-device
     * event is always passed on, and a press that is both device-sourced and verified is learned
     * but returned as false.
     */
    public static boolean handleKeyEvent(final ContextWrapper contextWrapper,
            final KeyEvent keyEvent, final boolean deviceEvent, final boolean verified) {
        final InputDevice device = keyEvent.getDevice();
        boolean confirmed = false;
        if (device != null) {
            final RemoteDescriptor describeDevice = describeDevice(device);
            final String descriptor = describeDevice.descriptor;
            final ServiceHook pending = HeadsetButtonHandler.pendingKey;
            // 이미 처리한 누름이면 손을 뗄 때까지 계속 소비
            if (Intrinsics.areEqual(pending.state, new KeyPress(keyEvent.getDownTime(),
                    descriptor,
                    keyEvent.getKeyCode()))) {
                // Action 1 is ACTION_UP; clearing state lets the next press be handled fresh.
                if (keyEvent.getAction() == 1) {
                    pending.state = null;
                }
                return true;
            }
            final SharedPreferences prefs = contextWrapper.getSharedPreferences("ptt", 0);
            if (prefs.getBoolean("headsetEnabled", true) && DeviceMatcher.isHeadset(
                    describeDevice)) {
                // Only the first ACTION_DOWN of a press is handled; auto-repeats fall through to
                // false.
                if (keyEvent.getAction() == 0) {
                    if (keyEvent.getRepeatCount() == 0) {
                        // Excluded codes are KEYCODE_UNKNOWN, HOME, BACK, POWER, APP_SWITCH, SLEEP
                        // and WAKEUP, so system keys are never learned.
                        if (!CollectionUtils.setOf(new Integer[]{0, 26, 4, 3, 187, 223, 224})
                                .contains(keyEvent.getKeyCode())) {
                            final boolean learning = SystemClock.elapsedRealtime() < suppressUntilMs;
                            if (!learning) {
                                if (!deviceEvent) {
                                    return false;
                                }
                                final HeadsetState pairedState = HeadsetButtonHandler.findPairedState(
                                        contextWrapper);
                                // A key is already bound, or the device is not a remote candidate,
                                // so nothing is learned outside the window.
                                if (!DeviceMatcher.isRemoteCandidate(describeDevice)
                                        || pairedState.keyBound) {
                                    return false;
                                }
                                String remote1;
                                if (pairedState.remote != null) {
                                    remote1 = pairedState.remote.descriptor;
                                } else {
                                    remote1 = null;
                                }
                                // remote1 is null when no remote was chosen, and descriptor is
                                // non-null, so that case also returns false.
                                if (!Intrinsics.areEqual(remote1, descriptor)) {
                                    return false;
                                }
                            }

                            // One learned press ends the learning window.
                            suppressUntilMs = 0L;
                            prefs.edit()
                                    .putString("remoteDescriptor", descriptor)
                                    .putString("remoteName", describeDevice.name)
                                    .putInt("remoteKey", keyEvent.getKeyCode())
                                    .apply();
                            // confirmed is true only outside the window with verified set; a
                            // learning-window press always needs a second press.
                            if (!learning && verified) {
                                confirmed = true;
                            }
                            // Recording an unconfirmed press makes its later events hit the early
                            // return above and be consumed.
                            if (!confirmed) {
                                pending.state = new KeyPress(
                                        keyEvent.getDownTime(),
                                        descriptor,
                                        keyEvent.getKeyCode());
                            }
                            Handler mainHandler = HeadsetButtonHandler.mainHandler;
                            mainHandler.post(
                                    new HeadsetEvent(HeadsetUtils.buildHeadsetStatus(
                                            contextWrapper),
                                            "device.status",
                                            1));
                            mainHandler.post(new HeadsetEvent(Maps.mapOf(new KeyValue("message",
                                            confirmed ? ("리모컨 버튼 등록 완료 · " + describeDevice.name + " · 말하기 시작")
                                                    : ("리모컨 버튼 등록 완료 · " + describeDevice.name + " · 다시 눌러 확인하세요")),
                                            new KeyValue("learned", Boolean.TRUE),
                                            new KeyValue("verified", confirmed)),
                                    "headset.button",
                                    1));
                            // Unconfirmed presses are consumed; a confirmed press returns false so
                            // it passes on.
                            return !confirmed;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * requireNonNull throws if the device reports a null descriptor or name.
     */
    public static RemoteDescriptor describeDevice(final InputDevice inputDevice) {
        return new RemoteDescriptor(
                Objects.requireNonNull(inputDevice.getDescriptor()),
                Objects.requireNonNull(inputDevice.getName()),
                inputDevice.isExternal(),
                inputDevice.isVirtual());
    }

    /**
     * Returns the chosen remote, whether a key is bound, and the count of remote candidates. For
     * example, with stored descriptor "abc", key 79 and one attached headset "abc", the remote is
     * that device and keyBound is true. With two candidates and nothing stored, the remote is
     * null, keyBound is false and the count is 2.
     */
    public static HeadsetState findPairedState(final Context context) {
        final SharedPreferences sharedPreferences;
        sharedPreferences = context.getSharedPreferences("ptt", 0);
        int[] ids;
        Object row;
        String descriptor;
        RemoteDescriptor remote2;

        ids = InputDevice.getDeviceIds();
        ids.getClass();

        // Boxes the device ids into a list; the three branches differ only in list type.
        switch (ids.length) {
            case 0:
                row = EmptyLists.INSTANCE;
                break;
            case 1:
                row = CollectionUtils.listOf(ids[0]);
                break;
            default:
                row = new ArrayList<Integer>(ids.length);
                for (final int i2 : ids) {
                    ((ArrayList) row).add(i2);
                }
                break;
        }

        final ArrayList list = new ArrayList();
        Iterator iterator = ((Iterable)row).iterator();
        while (iterator.hasNext()) {
            final int int1 = ((Number) iterator.next()).intValue();
            final InputDevice device = InputDevice.getDevice(int1);
            // getDevice can return null for an id that has gone since getDeviceIds.
            if (device != null) {
                list.add(describeDevice(device));
            }
        }

        descriptor = sharedPreferences.getString("remoteDescriptor", "");
        if (descriptor == null) {
            descriptor = "";
        }

        int remoteKey = sharedPreferences.getInt("remoteKey", -1);
        final ArrayList list2 = new ArrayList();
        for (final Object next2 : list) {
            if (DeviceMatcher.isHeadset((RemoteDescriptor) next2)) {
                list2.add(next2);
            }
        }

        // Keeps the first headset for each descriptor, so a device listed twice counts once.
        final HashSet set = new HashSet();
        final ArrayList list3 = new ArrayList();
        for (final Object next3 : list2) {
            if(set.add(((RemoteDescriptor)next3).descriptor)) {
                list3.add(next3);
            }
        }

        final ArrayList candidates = new ArrayList();
        for (final Object next4 : list3) {
            if (DeviceMatcher.isRemoteCandidate((RemoteDescriptor) next4)) {
                candidates.add(next4);
            }
        }

        remote2 = null;
        // The stored descriptor is matched among all headsets, not only among remote candidates.
        for (final Object next5 : list3) {
            if(((RemoteDescriptor)next5).descriptor.equals(descriptor)) {
                remote2 = (RemoteDescriptor) next5;
                break;
            }
        }
        // 저장된 기기가 없으면 후보가 하나뿐일 때 그것을 사용
        if (remote2 == null) {
            remote2 = candidates.size() == 1 ? ((RemoteDescriptor) candidates.get(0)) : null;
        }

        return new HeadsetState(
                remote2,
                remote2 != null ? remote2.descriptor.equals(descriptor) && remoteKey >= 0 : (candidates.isEmpty() && descriptor.length() > 0 && remoteKey >= 0),
                candidates.size());
    }
}
