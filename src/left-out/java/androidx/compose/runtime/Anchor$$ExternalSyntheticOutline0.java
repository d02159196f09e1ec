/*
 * Static helpers, each doing one small fixed step: linear float arithmetic, folding one field into
 * a running hash, building text, or making a short fixed sequence of calls. The hash helpers add a
 * field's hash to the running result and then multiply. The text helpers do one of three things:
 * start a new StringBuilder, extend a caller's builder and return its whole text, or append and
 * return nothing so the caller keeps building. The class has no fields, so each result depends
 * only on the arguments and on the objects passed in.
 */
package androidx.compose.runtime;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.input.key.KeyEventType;
import androidx.compose.ui.internal.InlineClassHelperKt;
import androidx.compose.ui.node.ComposeUiNode$Companion$SetModifier$1;
import androidx.compose.ui.text.TextStyle;

import coil.network.HttpException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Anchor$$ExternalSyntheticOutline0 {
    /**
     * Returns (startOffset - scaledOffset) * scaleValue + base, so 10, 4, 2 and 1 give 6 * 2 + 1 =
     * 13.
     */
    public static float m(float startOffset, float scaledOffset,
                                            float scaleValue, float base) {
        return (startOffset - scaledOffset) * scaleValue + base;
    }

    /**
     * Adds the field's hash before multiplying, so the multiplier also scales every field folded
     * in earlier. Float.hashCode works from the bit pattern, so 0.0f and -0.0f hash differently.
     */
    public static int m(float fieldValue, int result, int multiplier) {
        return (result + Float.hashCode(fieldValue)) * multiplier;
    }

    /**
     * Integer.hashCode is the value itself, so result 0, field 5 and multiplier 31 give 155.
     */
    public static int m(int fieldValue, int result, int multiplier) {
        return (result + Integer.hashCode(fieldValue)) * multiplier;
    }

    /**
     * Long.hashCode XORs the high and low 32 bits, so both halves of the long affect the result.
     */
    public static int m(int result, int multiplier, long fieldLong) {
        return (result + Long.hashCode(fieldLong)) * multiplier;
    }

    /**
     * The hashCode call on the argument throws NullPointerException when the style is null, as it
     * also does for the String and List variants below.
     */
    public static int m(int result, int multiplier, TextStyle fieldProduct) {
        return (result + fieldProduct.hashCode()) * multiplier;
    }

    public static int m(int result, int multiplier, boolean fieldBoolean) {
        return (result + Boolean.hashCode(fieldBoolean)) * multiplier;
    }

    public static int m(String e, int result, int multiplier) {
        return (result + e.hashCode()) * multiplier;
    }

    /**
     * By the List contract, the hash depends on element order as well as on each element's hash.
     */
    public static int m(List textDecorations, int result, int multiplier) {
        return (result + textDecorations.hashCode()) * multiplier;
    }

    /**
     * Passes fieldName to the null-check helper of InlineClassHelperKt. If that call returns, a
     * new HttpException is returned, not thrown.
     */
    public static HttpException m(String fieldName) {
        InlineClassHelperKt.throwIllegalStateExceptionForNullCheck(fieldName);
        return new HttpException();
    }

    /**
     * Consumes one element. next throws NoSuchElementException on an empty iterator, and getClass
     * throws NullPointerException on a null element. Otherwise a new ClassCastException is
     * returned, not thrown.
     */
    public static ClassCastException m(Iterator it) {
        final Object next = it.next();
        next.getClass();
        return new ClassCastException();
    }

    /**
     * Counts from the end: index 1 yields the last element and index size yields the first. Zero,
     * a negative index or one above size throws IndexOutOfBoundsException.
     */
    public static Object m(int index, ArrayList list) {
        return list.get(list.size() - index);
    }

    /**
     * Gives prefix, first, separator, second, so "size=", 3, 4 and "x" give "size=3x4".
     */
    public static String m(int first, int second, String prefix, String separator) {
        return new StringBuilder(prefix).append(first).append(separator).append(second).toString();
    }

    public static String m(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    /**
     * The helpers that take a StringBuilder mutate it. The appended parts stay in the builder, and
     * the returned text includes anything appended before the call.
     */
    public static String m(long value, String suffix, StringBuilder builder) {
        // Append long followed by string
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String m(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String m(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    public static String m(String suffix, StringBuilder builder, boolean value) {
        // Append boolean followed by string
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * The float is appended in Float.toString form, so 1f appends "1.0".
     */
    public static String m(StringBuilder builder, float value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String m(StringBuilder builder,
                                          int value,
                                          char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String m(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String m(StringBuilder builder, String text, char suffix) {
        builder.append(text);
        builder.append(suffix);
        return builder.toString();
    }

    public static String m(StringBuilder builder, String first, String second) {
        // Append two given strings to a string builder
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * The m_3, m_4 and m_5 variants return the builder itself rather than its text, so the caller
     * can keep appending.
     */
    public static StringBuilder m_3(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder m_4(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder m_5(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * Passes the five keys to KeyEventType.Key in argument order and discards each result.
     */
    public static void m(final int key1, final int key2, final int key3,
                               final int key4, final int key5) {
        KeyEventType.Key(key1);
        KeyEventType.Key(key2);
        KeyEventType.Key(key3);
        KeyEventType.Key(key4);
        KeyEventType.Key(key5);
    }

    /**
     * Calls updateRememberedValue with value first, then apply with index and block.
     */
    public static void m(final int value, final ComposerImpl composer, int index,
                                      ComposeUiNode$Companion$SetModifier$1 block) {

        composer.updateRememberedValue(value);
        composer.apply(index, block);
    }

    /**
     * Appends Color's text form of the packed long, then suffix, and returns nothing, leaving the
     * builder with the caller.
     */
    public static void m_6(long color, String suffix, StringBuilder builder) {
        builder.append((Object) Color.toString_impl(color));
        builder.append(suffix);
    }

    /**
     * Returns quietly only for null. Any non-null value, whatever its type, throws
     * ClassCastException.
     */
    public static void m(Object value) {
        if (value == null) {
            return;
        }
        throw new ClassCastException();
    }

    /**
     * Appends the four strings in argument order without converting the builder to text.
     */
    public static void m(StringBuilder builder, String first,
                                         String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }
}
