/*
 * Holds Compose color constants as static longs, each the packed Color value that Compose's Color
 * factory returns for a 32-bit ARGB literal. Text shades sit beside matching fields suffixed
 * _darkmode, alongside a blue text color and translucent surface colors. The first read of any
 * field initializes the class. That runs every field initializer in declaration order and then the
 * static block, once; no value changes after that.
 */
package com.soldavo.android.compose.mobile.theme;

/**
 * Declared abstract and holding only static members, so it is never instantiated and callers read
 * the fields directly. Each value comes from a method call rather than a compile-time constant, so
 * callers do not inline it, and a changed literal takes effect without recompiling them.
 */
public abstract class ColorKt {

    /**
     * An int literal, so this call resolves to the Int overload of Color. Literals at or above
     * 2^31 need the L suffix and go to the Long overload, which keeps only the low 32 bits. Both
     * overloads read those 32 bits as ARGB, so the same bit pattern gives the same color either
     * way.
     */
    public static final long surface_transparent2 = androidx.compose.ui.graphics.ColorKt.Color(442525824);
    /**
     * The stored long is Compose's packed Color, not the literal passed in, so compare it only
     * with other Color values, never with the raw ARGB number.
     */
    public static final long textblue = androidx.compose.ui.graphics.ColorKt.Color(4280307933L);
    /**
     * text3_darkmode below reuses the literal of text2 rather than text3, so text2 and
     * text3_darkmode hold equal values.
     */
    public static final long text1 = androidx.compose.ui.graphics.ColorKt.Color(4280888893L);
    public static final long text2 = androidx.compose.ui.graphics.ColorKt.Color(4284508288L);
    public static final long text3 = androidx.compose.ui.graphics.ColorKt.Color(4286613923L);
    /**
     * These two use the same literals as textwhite1_darkmode and textwhite2_darkmode, so each pair
     * compares equal; editing the literal on one side leaves its pair as it was.
     */
    public static final long textwhite1 = androidx.compose.ui.graphics.ColorKt.Color(4293980661L);
    public static final long textwhite2 = androidx.compose.ui.graphics.ColorKt.Color(3656446453L);

    public static final long surface_transparentblue1 = androidx.compose.ui.graphics.ColorKt.Color(689983709);

    /**
     * These are the counterparts of the text fields above. Nothing in this class chooses between
     * the two sets, so the code that reads them picks one by name.
     */
    public static final long text1_darkmode = androidx.compose.ui.graphics.ColorKt.Color(4293388782L);
    public static final long text2_darkmode = androidx.compose.ui.graphics.ColorKt.Color(4289837000L);
    public static final long text3_darkmode = androidx.compose.ui.graphics.ColorKt.Color(4284508288L);
    public static final long textwhite1_darkmode = androidx.compose.ui.graphics.ColorKt.Color(4293980661L);
    public static final long textwhite2_darkmode = androidx.compose.ui.graphics.ColorKt.Color(3656446453L);

    // Palette colors that are built but not exposed as fields
    static {
        // Java runs static initializers in textual order, so this block runs after the field
        // initializers above, once, when the class is first initialized. An exception from any
        // call here surfaces as ExceptionInInitializerError, and later reads of any field then
        // fail with NoClassDefFoundError.
        androidx.compose.ui.graphics.ColorKt.Color(3220238837L);
        androidx.compose.ui.graphics.ColorKt.Color(2163274229L);
        androidx.compose.ui.graphics.ColorKt.Color(4280888893L);
        androidx.compose.ui.graphics.ColorKt.Color(4293980661L);
        androidx.compose.ui.graphics.ColorKt.Color(2149064485L);
        androidx.compose.ui.graphics.ColorKt.Color(4279712914L);
        // This literal matches the textblue field and recurs several more times in this block;
        // editing the field's literal changes none of these calls.
        androidx.compose.ui.graphics.ColorKt.Color(4280307933L);
        androidx.compose.ui.graphics.ColorKt.Color(4280254707L);
        androidx.compose.ui.graphics.ColorKt.Color(4281936612L);
        androidx.compose.ui.graphics.ColorKt.Color(4293960720L);
        androidx.compose.ui.graphics.ColorKt.Color(4294361637L);
        androidx.compose.ui.graphics.ColorKt.Color(4291961378L);
        androidx.compose.ui.graphics.ColorKt.Color(4280786351L);
        androidx.compose.ui.graphics.ColorKt.Color(4284620505L);
        androidx.compose.ui.graphics.ColorKt.Color(4280786755L);
        androidx.compose.ui.graphics.ColorKt.Color(4293094933L);
        androidx.compose.ui.graphics.ColorKt.Color(4292281446L);
        androidx.compose.ui.graphics.ColorKt.Color(1307636213);
        androidx.compose.ui.graphics.ColorKt.Color(4286613923L);
        androidx.compose.ui.graphics.ColorKt.Color(438906429);
        androidx.compose.ui.graphics.ColorKt.Color(438906429);
        // This literal matches surface_transparent2 and appears again further down; each
        // occurrence is a separate call, independent of the field.
        androidx.compose.ui.graphics.ColorKt.Color(442525824);
        androidx.compose.ui.graphics.ColorKt.Color(445159592);
        androidx.compose.ui.graphics.ColorKt.Color(4280254707L);
        androidx.compose.ui.graphics.ColorKt.Color(4281936612L);
        androidx.compose.ui.graphics.ColorKt.Color(864589992);
        androidx.compose.ui.graphics.ColorKt.Color(1727066613);
        androidx.compose.ui.graphics.ColorKt.Color(1375731712);
        androidx.compose.ui.graphics.ColorKt.Color(2117853);
        androidx.compose.ui.graphics.ColorKt.Color(2569031901L);
        androidx.compose.ui.graphics.ColorKt.Color(170470973);
        androidx.compose.ui.graphics.ColorKt.Color(438906429);
        androidx.compose.ui.graphics.ColorKt.Color(689446693);
        androidx.compose.ui.graphics.ColorKt.Color(1024991013);
        androidx.compose.ui.graphics.ColorKt.Color(1375731712);
        androidx.compose.ui.graphics.ColorKt.Color(857219177);
        androidx.compose.ui.graphics.ColorKt.Color(4294375417L);
        androidx.compose.ui.graphics.ColorKt.Color(4294769917L);
        // This literal matches text1_darkmode; as with the other repeats, changing the field
        // leaves this call untouched.
        androidx.compose.ui.graphics.ColorKt.Color(4293388782L);
        androidx.compose.ui.graphics.ColorKt.Color(4280296497L);
        androidx.compose.ui.graphics.ColorKt.Color(438906429);
        androidx.compose.ui.graphics.ColorKt.Color(445159592);
        androidx.compose.ui.graphics.ColorKt.Color(227055784);
        androidx.compose.ui.graphics.ColorKt.Color(451998197);
        androidx.compose.ui.graphics.ColorKt.Color(871428597);
        androidx.compose.ui.graphics.ColorKt.Color(3439131901L);
        androidx.compose.ui.graphics.ColorKt.Color(2988462301L);
        androidx.compose.ui.graphics.ColorKt.Color(3642773725L);
        androidx.compose.ui.graphics.ColorKt.Color(857160850);
        androidx.compose.ui.graphics.ColorKt.Color(4294769917L);
        androidx.compose.ui.graphics.ColorKt.Color(4280307933L);
        androidx.compose.ui.graphics.ColorKt.Color(4279712914L);
        androidx.compose.ui.graphics.ColorKt.Color(4280307933L);
        androidx.compose.ui.graphics.ColorKt.Color(4294361637L);
        androidx.compose.ui.graphics.ColorKt.Color(452379173);
        androidx.compose.ui.graphics.ColorKt.Color(3656827429L);
        androidx.compose.ui.graphics.ColorKt.Color(4279770149L);
        androidx.compose.ui.graphics.ColorKt.Color(3424132133L);
        androidx.compose.ui.graphics.ColorKt.Color(4291961378L);
        androidx.compose.ui.graphics.ColorKt.Color(449978914);
        androidx.compose.ui.graphics.ColorKt.Color(3654427170L);
        androidx.compose.ui.graphics.ColorKt.Color(3003056025L);
        androidx.compose.ui.graphics.ColorKt.Color(2997147903L);
        androidx.compose.ui.graphics.ColorKt.Color(2997223353L);
        androidx.compose.ui.graphics.ColorKt.Color(3003110821L);
        androidx.compose.ui.graphics.ColorKt.Color(3003098542L);
        androidx.compose.ui.graphics.ColorKt.Color(2566914048L);
        androidx.compose.ui.graphics.ColorKt.Color(4284535781L);
        androidx.compose.ui.graphics.ColorKt.Color(4284620505L);
        androidx.compose.ui.graphics.ColorKt.Color(4279682909L);
        androidx.compose.ui.graphics.ColorKt.Color(4293960720L);
        androidx.compose.ui.graphics.ColorKt.Color(4292281446L);
        androidx.compose.ui.graphics.ColorKt.Color(4280254707L);
        androidx.compose.ui.graphics.ColorKt.Color(4281936612L);
        androidx.compose.ui.graphics.ColorKt.Color(872415231);
        androidx.compose.ui.graphics.ColorKt.Color(855638016);
        androidx.compose.ui.graphics.ColorKt.Color(3220238837L);
        androidx.compose.ui.graphics.ColorKt.Color(2163274229L);
        androidx.compose.ui.graphics.ColorKt.Color(4280888893L);
        androidx.compose.ui.graphics.ColorKt.Color(4280888893L);
        androidx.compose.ui.graphics.ColorKt.Color(2164063485L);
        androidx.compose.ui.graphics.ColorKt.Color(4283930367L);
        androidx.compose.ui.graphics.ColorKt.Color(4280307933L);
        androidx.compose.ui.graphics.ColorKt.Color(4293980661L);
        androidx.compose.ui.graphics.ColorKt.Color(4284065279L);
        androidx.compose.ui.graphics.ColorKt.Color(4285887999L);
        androidx.compose.ui.graphics.ColorKt.Color(4294361637L);
        androidx.compose.ui.graphics.ColorKt.Color(4294361637L);
        androidx.compose.ui.graphics.ColorKt.Color(4294406770L);
        androidx.compose.ui.graphics.ColorKt.Color(4283943901L);
        androidx.compose.ui.graphics.ColorKt.Color(4286732236L);
        androidx.compose.ui.graphics.ColorKt.Color(4280601191L);
        androidx.compose.ui.graphics.ColorKt.Color(4294357290L);
        androidx.compose.ui.graphics.ColorKt.Color(4292426116L);
        androidx.compose.ui.graphics.ColorKt.Color(1307636213);
        androidx.compose.ui.graphics.ColorKt.Color(4284508288L);
        androidx.compose.ui.graphics.ColorKt.Color(445159592);
        androidx.compose.ui.graphics.ColorKt.Color(0);
        androidx.compose.ui.graphics.ColorKt.Color(442525824);
        androidx.compose.ui.graphics.ColorKt.Color(0);
        androidx.compose.ui.graphics.ColorKt.Color(1717151231);
        androidx.compose.ui.graphics.ColorKt.Color(1718973951);
        androidx.compose.ui.graphics.ColorKt.Color(4284508288L);
        androidx.compose.ui.graphics.ColorKt.Color(871428597);
        androidx.compose.ui.graphics.ColorKt.Color(1375731712);
        androidx.compose.ui.graphics.ColorKt.Color(2572654335L);
        androidx.compose.ui.graphics.ColorKt.Color(5740287);
        androidx.compose.ui.graphics.ColorKt.Color(436207616);
        androidx.compose.ui.graphics.ColorKt.Color(771751936);
        androidx.compose.ui.graphics.ColorKt.Color(1023410176);
        androidx.compose.ui.graphics.ColorKt.Color(1375731712);
        androidx.compose.ui.graphics.ColorKt.Color(1711276032);
        androidx.compose.ui.graphics.ColorKt.Color(857219177);
        androidx.compose.ui.graphics.ColorKt.Color(4279770149L);
        androidx.compose.ui.graphics.ColorKt.Color(4280888893L);
        androidx.compose.ui.graphics.ColorKt.Color(4280296497L);
        androidx.compose.ui.graphics.ColorKt.Color(4294769917L);
        androidx.compose.ui.graphics.ColorKt.Color(867284936);
        androidx.compose.ui.graphics.ColorKt.Color(445159592);
        androidx.compose.ui.graphics.ColorKt.Color(442525824);
        androidx.compose.ui.graphics.ColorKt.Color(224422016);
        androidx.compose.ui.graphics.ColorKt.Color(451998197);
        androidx.compose.ui.graphics.ColorKt.Color(871428597);
        androidx.compose.ui.graphics.ColorKt.Color(3439131901L);
        androidx.compose.ui.graphics.ColorKt.Color(693606143);
        androidx.compose.ui.graphics.ColorKt.Color(2988462301L);
        androidx.compose.ui.graphics.ColorKt.Color(3642773725L);
        androidx.compose.ui.graphics.ColorKt.Color(857160850);
        androidx.compose.ui.graphics.ColorKt.Color(4280053481L);
        androidx.compose.ui.graphics.ColorKt.Color(4280968677L);
        androidx.compose.ui.graphics.ColorKt.Color(4279712914L);
        androidx.compose.ui.graphics.ColorKt.Color(4279111702L);
        androidx.compose.ui.graphics.ColorKt.Color(4294361637L);
        androidx.compose.ui.graphics.ColorKt.Color(452379173);
        androidx.compose.ui.graphics.ColorKt.Color(3656827429L);
        androidx.compose.ui.graphics.ColorKt.Color(4280296497L);
        androidx.compose.ui.graphics.ColorKt.Color(3424132133L);
        androidx.compose.ui.graphics.ColorKt.Color(4291961378L);
        androidx.compose.ui.graphics.ColorKt.Color(452424306);
        androidx.compose.ui.graphics.ColorKt.Color(3654427170L);
        androidx.compose.ui.graphics.ColorKt.Color(3848627753L);
        androidx.compose.ui.graphics.ColorKt.Color(3845349248L);
        androidx.compose.ui.graphics.ColorKt.Color(3844695606L);
        androidx.compose.ui.graphics.ColorKt.Color(3850394675L);
        androidx.compose.ui.graphics.ColorKt.Color(3850384187L);
        androidx.compose.ui.graphics.ColorKt.Color(2566914048L);
        androidx.compose.ui.graphics.ColorKt.Color(4283943901L);
        androidx.compose.ui.graphics.ColorKt.Color(4286732236L);
        androidx.compose.ui.graphics.ColorKt.Color(4280601191L);
        androidx.compose.ui.graphics.ColorKt.Color(4294357290L);
        androidx.compose.ui.graphics.ColorKt.Color(4292426116L);
        androidx.compose.ui.graphics.ColorKt.Color(4279111702L);
        androidx.compose.ui.graphics.ColorKt.Color(4279111702L);
        androidx.compose.ui.graphics.ColorKt.Color(4279111702L);
        androidx.compose.ui.graphics.ColorKt.Color(4279111702L);
    }
}
