package unnamed;

/**
 * <p>
 * Object storing six byte values, representing a start and an end color.
 */
public final class ColorPair
{
    /**
     * The red, green and blue components of the starting color.
     */
    public byte startRed, startGreen, startBlue;

    /**
     * The red, green and blue components of the ending color.
     */
    public byte endRed, endGreen, endBlue;

    /**
     * <p>
     * Initialize from the individual color components.
     */
    public ColorPair(final int sr, final int sg, final int sb, final int er, final int eg, final int eb)
    {
        // The byte cast keeps the low 8 bits, so components above 127 are stored as negative
        // values. Readers need "& 0xFF" to get 0 to 255 back.
        startRed = (byte) sr;
        startGreen = (byte) sg;
        startBlue = (byte) sb;
        endRed = (byte) er;
        endGreen = (byte) eg;
        endBlue = (byte) eb;
    }

    /**
     * <p>
     * Simple constructor for 24-bit colors.
     * 
     * @param start the starting color
     * @param end the ending color
     */
    public ColorPair(final int start, final int end)
    {
        // Example: 0x3366CC gives red 0x33, green 0x66 and blue 0xCC. Bits above the low 24 are
        // ignored.
        this((start & 0xFF0000) >> 16, (start & 0xFF00) >> 8, start & 0xFF, (end & 0xFF0000) >> 16, (end & 0xFF00) >> 8, end & 0xFF);
    }
}
