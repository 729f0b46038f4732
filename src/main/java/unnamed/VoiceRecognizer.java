/*
 * Runs one speech recognition pass for the service and turns the heard text into a group code.
 * start replaces any running recognizer and stop tears it down. The recognizer's callbacks lead
 * into finish, which reports only while listening is still set, so a result or error that arrives
 * after stop, or after an earlier outcome, is dropped.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.elvimex.clinic_ptt.PttService;

import java.util.List;
import java.util.Map;

/**
 * The spoken group call: listens once in Korean and reports onResult(code, heard), where code is
 * the group whose label (ConsultCategories.codeByLabel) the speech contains, or null. listening is
 * cleared before onResult runs; stop() cancels without reporting. onChange hears listening turn on
 * and off.
 */
public final class VoiceRecognizer implements RecognitionListener {
    public final PttService service;
    public final BinaryFunction onResult;
    public final PressSink onChange;
    /**
     * Non-null only between start and stop; stop clears it before destroying, so a second stop
     * leaves it alone.
     */
    public SpeechRecognizer recognizer;
    public boolean listening;

    public VoiceRecognizer(PttService service, BinaryFunction onResult, PressSink onChange) {
        this.service = service;
        this.onResult = onResult;
        this.onChange = onChange;
    }

    public final void start() {
        // Stopping first destroys any earlier recognizer and, if it was listening, emits false
        // before the new true.
        stop();
        SpeechRecognizer speech = SpeechRecognizer.createSpeechRecognizer(service);
        speech.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR")
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        recognizer = speech;
        // listening is set before startListening so that finish accepts any callback the
        // recognizer delivers from then on.
        listening = true;
        speech.startListening(intent);
        onChange.emit(Boolean.TRUE);
    }

    public final void stop() {
        SpeechRecognizer speech = this.recognizer;
        this.recognizer = null;
        if (speech != null) {
            speech.cancel();
            speech.destroy();
        }
        // false is emitted only when listening was on, so calling stop while idle notifies nobody.
        if (listening) {
            listening = false;
            onChange.emit(Boolean.FALSE);
        }
    }

    /** The longest label found in any result (spaces ignored) gives the code. */
    public static String codeFor(List<String> heard) {
        // With labels "AB" and "ABC" and the text "x A B C", compact is "xABC": "AB" matches first
        // (longest 2), then "ABC" replaces it (3). A later label of equal length never replaces an
        // earlier one, because the test is strictly greater.
        String code = null;
        int longest = 0;
        for (String text : heard) {
            // Removing spaces lets a label match even when the recognizer splits it into words.
            String compact = text.replace(" ", "");
            for (Object entry : ConsultCategories.codeByLabel.entrySet()) {
                String label = (String) ((Map.Entry) entry).getKey();
                if (label.length() > longest && compact.contains(label)) {
                    longest = label.length();
                    code = (String) ((Map.Entry) entry).getValue();
                }
            }
        }
        return code;
    }

    public final void finish(String code, String heard) {
        // Only the first outcome counts. stop clears listening, and it runs before onResult, so
        // onChange hears false before the result is reported.
        if (listening) {
            stop();
            onResult.invoke(code, heard);
        }
    }

    @Override
    public final void onResults(Bundle results) {
        List<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A missing or empty result list reports no code and empty text, the same as hearing
        // nothing.
        if (heard == null || heard.isEmpty()) {
            finish(null, "");
            return;
        }
        // The code may come from any of up to five alternatives, but the text reported is always
        // the top one.
        finish(codeFor(heard), heard.get(0));
    }

    /** Nothing heard gives an empty text; any other error a message long enough to be shown. */
    @Override
    public final void onError(int error) {
        // Only no-match and speech-timeout count as hearing nothing; every other error code gives
        // the fixed message.
        finish(null, error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT ? ""
                : "음성 인식을 사용할 수 없습니다. 기기의 음성 인식 서비스와 마이크 권한을 확인해 주세요.");
    }

    /**
     * Progress callbacks are ignored; only onResults and onError end a pass.
     */
    @Override
    public final void onReadyForSpeech(Bundle params) {
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }
}
