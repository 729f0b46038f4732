/*
 * Runs one of four two-argument actions chosen by kind, each using the payload given at
 * construction. Kind 0 turns a microphone test recording into full 960-byte frames that the
 * service keeps for replay, kind 1 posts an action to the service's main handler after a delay,
 * and kind 2 handles the result of a spoken group call. Any other kind treats the payload as a
 * char array and finds the next of those chars in a string from a start index, which the string
 * splitter relies on. The three service kinds return the unit value; the search returns a position
 * pair or null.
 */
package unnamed;

import com.elvimex.clinic_ptt.PttService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.UUID;

public final class PttServiceTask implements BinaryFunction {
    /**
     * Holds the service, the char array or other input, depending on kind; each case casts it
     * without a check.
     */
    public final Object payload;
    public final int kind;

    public PttServiceTask(final int kind, final Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke(final Object first, final Object second) {
        final int kind = this.kind;
        final UnitValue instance = UnitValue.INSTANCE;
        final Object payload = this.payload;
        switch (kind) {
            default: {
                // Finds the next delimiter match when splitting a string
                final char[] array = (char[])payload;
                final CharSequence charSequence = (CharSequence)first;
                final int intValue = (Integer)second;
                charSequence.getClass();
                // Case-sensitive search from the given start; for example, chars {',', ';'}
                // searched in "a;b" from 0 give index 1.
                final int indexOfAny = StringsKt.indexOfAny(charSequence, array, intValue, false);
                KeyValue keyValue;
                if (indexOfAny < 0) {
                    keyValue = null;
                }
                else {
                    // Pairs the match position with a delimiter length of 1, since each delimiter
                    // is a single char.
                    keyValue = new KeyValue(indexOfAny, 1);
                }
                return keyValue;
            }
            case 2: {
                final PttService service = (PttService)payload;
                final String group = (String)first;
                final String heard = (String)second;
                // Audio focus is released and the call event is posted as inactive before the
                // group is checked, so every outcome reports the call as ended.
                service.abandonAudioFocus();
                service.postEvent("voice.call", Maps.mapOf(new KeyValue[] { new KeyValue("active", Boolean.FALSE), new KeyValue("heard", heard) }));
                Map notice;
                // With no recognised group, an error tone plays and a notice is posted; heard text
                // longer than 35 chars is shown as it is, while shorter text gets a fixed message,
                // so 40 chars pass through and 20 chars are replaced.
                if (group == null) {
                    service.playTone(26);
                    String message;
                    if (heard.length() <= 35) {
                        message = "그룹 이름을 확인하지 못했습니다. 다시 호출해 주세요.";
                    }
                    else {
                        message = heard;
                    }
                    notice = Collections.singletonMap("message", message);
                    notice.getClass();
                    service.postEvent("notice", notice);
                }
                else if (service.testMode && !group.equals("TEST") || (!service.testMode && group.equals("TEST"))) {
                    notice = Collections.singletonMap("message", "테스트 모드에서는 테스트유저만, 일반 모드에서는 직원 그룹만 호출할 수 있습니다.");
                    notice.getClass();
                    service.postEvent("notice", notice);
                    service.playTone(26);
                }
                else {
                    // For an accepted group, the group becomes the target, the hardware flag is
                    // set, and a floor request goes out under a fresh random request id.
                    service.setTarget(group);
                    service.hardwareHeld = true;
                    final String requestId = UUID.randomUUID().toString();
                    requestId.getClass();
                    PttService.requestFloorDefault(service, group, requestId, 16);
                }
                // Runs after every branch, including the rejected ones.
                service.notifyAudioAvailable();
                break;
            }
            case 1: {
                final PttService service = (PttService)payload;
                final long longValue = (Long)first;
                final Action action = (Action)second;
                // The first argument is the delay in milliseconds; the wrapped action runs later
                // on the service's main handler.
                service.mainHandler.postDelayed(new DispatchRunnable(6, action), longValue);
                break;
            }
            case 0: {
                final PttService service = (PttService)payload;
                final byte[] recorded = (byte[])first;
                final Boolean heard = (Boolean)second;
                recorded.getClass();
                final int length = recorded.length;
                // Boxes the bytes into a list; the empty and single-byte cases use shared helpers
                // instead of a new ArrayList.
                List list;
                if (length == 0) {
                    list = EmptyLists.INSTANCE;
                }
                else if (length != 1) {
                    final ArrayList bytes = new ArrayList(recorded.length);
                    for (final byte value : recorded) {
                        bytes.add(Byte.valueOf(value));
                    }
                    list = bytes;
                }
                else {
                    list = CollectionUtils.listOf(recorded[0]);
                }
                // Split the recording into chunks of 960 bytes
                ArrayList chunks;
                // Random-access lists are sliced by index; other lists go through a chunking
                // iterator.
                if (list instanceof RandomAccess) {
                    final int size = list.size();
                    final int fullChunks = size / 960;
                    int remainder;
                    if (size % 960 == 0) {
                        remainder = 0;
                    }
                    else {
                        remainder = 1;
                    }
                    // Capacity is the chunk count rounded up: 2000 bytes give 2 full chunks plus 1
                    // for the 80-byte rest, so 3.
                    chunks = new ArrayList(fullChunks + remainder);
                    // The offset >= 0 test ends the loop if adding 960 wraps the int past its
                    // maximum.
                    for (int offset = 0; offset >= 0 && offset < size; offset += 960) {
                        // The last chunk takes only what is left, here 2000 - 1920 = 80 bytes.
                        int chunkSize = size - offset;
                        if (960 <= chunkSize) {
                            chunkSize = 960;
                        }
                        final ArrayList<Object> chunk = new ArrayList<Object>(chunkSize);
                        for (int index = 0; index < chunkSize; ++index) {
                            chunk.add(list.get(index + offset));
                        }
                        chunks.add(chunk);
                    }
                }
                else {
                    chunks = new ArrayList();
                    final Iterator iterator = list.iterator();
                    iterator.getClass();
                    Iterator chunkIterator;
                    // An empty list yields no chunks; otherwise the step and the sequence iterator
                    // are linked to each other before iteration begins.
                    if (!iterator.hasNext()) {
                        chunkIterator = EmptyIterator.INSTANCE;
                    }
                    else {
                        final SequenceIterator sequenceIterator = new SequenceIterator();
                        final ChunkingStep step = new ChunkingStep(iterator, sequenceIterator);
                        step.scope = sequenceIterator;
                        sequenceIterator.nextStep = step;
                        chunkIterator = sequenceIterator;
                    }
                    while (chunkIterator.hasNext()) {
                        chunks.add((List)chunkIterator.next());
                    }
                }
                // Keeps only full 960-byte chunks, so a short trailing chunk is dropped; 2000
                // bytes leave 2 frames and a 500-byte recording leaves none.
                final ArrayList fullChunkList = new ArrayList();
                for (final Object chunk : chunks) {
                    if (((List)chunk).size() == 960) {
                        fullChunkList.add(chunk);
                    }
                }
                final ArrayList<Object> replay = new ArrayList<Object>(CollectionUtils.collectionSizeOrDefault(fullChunkList));
                final Iterator chunkIterator = fullChunkList.iterator();
                while (chunkIterator.hasNext()) {
                    final List chunk = (List)chunkIterator.next();
                    chunk.getClass();
                    // Unboxes each chunk back into a byte array frame.
                    final byte[] frame = new byte[chunk.size()];
                    final Iterator byteIterator = chunk.iterator();
                    int position = 0;
                    while (byteIterator.hasNext()) {
                        frame[position] = ((Number)byteIterator.next()).byteValue();
                        ++position;
                    }
                    replay.add(frame);
                }
                // Replaces any earlier probe recording; canReplay is true only if at least one
                // full frame survived.
                service.probeRecording = replay;
                service.abandonAudioFocus();
                service.postEvent("microphone.test", Maps.mapOf(new KeyValue[] { new KeyValue("active", Boolean.FALSE), new KeyValue("heard", heard), new KeyValue("canReplay", !service.probeRecording.isEmpty()) }));
                service.notifyAudioAvailable();
                break;
            }
        }
        return instance;
    }
}
