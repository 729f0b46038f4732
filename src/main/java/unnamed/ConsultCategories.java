/*
 * Translates between labels and short category codes: codeByLabel lets several alias labels
 * resolve to one code such as DOCTOR or NURSE, while labelForCode goes the other way. labelForCode
 * gives one display label per code, and a fixed fallback label for any code it does not list.
 */
package unnamed;

import java.util.Map;

public abstract class ConsultCategories {
    /**
     * Many-to-one: three labels map to ALL, five to DOCTOR, three to DESK, four to CONSULT, two to
     * INTERPRETER, four to NURSE and three to TEST.
     */
    public static final Map codeByLabel = Maps.mapOf(new KeyValue("\uc804\uccb4", "ALL"), new KeyValue("\uc804\uccb4\ubc29\uc1a1", "ALL"), new KeyValue("\ubaa8\ub450", "ALL"), new KeyValue("\uc758\ub8cc\uc9c4", "DOCTOR"), new KeyValue("\uc6d0\uc7a5", "DOCTOR"), new KeyValue("\uc6d0\uc7a5\ub2d8", "DOCTOR"), new KeyValue("\uc120\uc0dd\ub2d8", "DOCTOR"), new KeyValue("\uc758\uc0ac", "DOCTOR"), new KeyValue("\ub370\uc2a4\ud06c", "DESK"), new KeyValue("\uce74\uc6b4\ud130", "DESK"), new KeyValue("\uc811\uc218", "DESK"), new KeyValue("\uc0c1\ub2f4\uc2e4\uc7a5", "CONSULT"), new KeyValue("\uc2e4\uc7a5", "CONSULT"), new KeyValue("\uc2e4\uc7a5\ub2d8", "CONSULT"), new KeyValue("\uc0c1\ub2f4\ud300", "CONSULT"), new KeyValue("\ud1b5\uc5ed", "INTERPRETER"), new KeyValue("\ud1b5\uc5ed\ud300", "INTERPRETER"), new KeyValue("\uac04\ud638", "NURSE"), new KeyValue("\uac04\ud638\ud300", "NURSE"), new KeyValue("\uac04\ud638\uc0ac", "NURSE"), new KeyValue("\uad00\ub9ac\uc2e4", "NURSE"), new KeyValue("\ud14c\uc2a4\ud2b8", "TEST"), new KeyValue("\ud14c\uc2a4\ud2b8\uc720\uc800", "TEST"), new KeyValue("\ud14c\uc2a4\ud130", "TEST"));

    public static String labelForCode(String code) {
        // Makes a null code fail at once with a NullPointerException, before any lookup.
        code.getClass();
        // The reverse map is rebuilt on every call and holds exactly one label for each of the
        // seven codes.
        String label = (String) Maps.mapOf(new KeyValue("ALL", "\uc804\uccb4"), new KeyValue("DOCTOR", "\uc758\ub8cc\uc9c4"), new KeyValue("DESK", "\ub370\uc2a4\ud06c"), new KeyValue("CONSULT", "\uc0c1\ub2f4\uc2e4\uc7a5"), new KeyValue("INTERPRETER", "\ud1b5\uc5ed"), new KeyValue("NURSE", "\uac04\ud638"), new KeyValue("TEST", "\ud14c\uc2a4\ud2b8\uc720\uc800")).get(code);
        // Any code missing from the map gets the fixed fallback label, so callers never receive
        // null.
        return label == null ? "\ubc14\ub85c \uc751\ub2f5" : label;
    }
}
