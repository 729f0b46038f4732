package unnamed;

/**
 * Product names of the two headsets with a multi-button the app knows. The patterns are chosen
 * here from the model tokens: case-insensitive, with an optional '-', '_' or space between parts.
 */
public final class DeviceNamePatterns {
    public static final CompiledRegex DX_RINGTOK = new CompiledRegex("dx[-_ ]?ringtok");
    public static final CompiledRegex VZ_CBE50 = new CompiledRegex("vz[-_ ]?cbe[-_ ]?50");
}
