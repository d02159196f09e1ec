/*
 * Arrays of attribute resource ids for the FlowLayout, SimpleRatingBar and SpinnerButton views and
 * for FlowLayout's child layout parameters. Styled attributes are read back by index into these
 * arrays, so the order of entries must stay fixed.
 */
package o.com.soldavo.android;

public abstract class R$styleable {
    public static final int[] FlowLayout = {
            16842927,
            16843091,
            2130969123,
            2130969213,
            2130969422,
            2130969539
    };
    public static final int[] FlowLayout_Layout = {
            2130969454
    };
    public static final int[] SimpleRatingBar = {
            2130970039,
            2130970040,
            2130970041,
            2130970042,
            2130970043,
            2130970044,
            2130970045,
            2130970046,
            2130970047,
            2130970048,
            2130970049,
            2130970050,
            2130970051,
            2130970052,
            2130970053,
            2130970054,
            2130970055,
            2130970056,
            2130970057,
            2130970058
    };
    public static final int[] SpinnerButton = {
            2130970148
    };
}
